package ch.abacus.abaclient.clientmanager.dialogs.elementeditor.iconcolor;

import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.AbstractElementEditorPart;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.FormValidator;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.lib.swing.util.VerticalFlowLayout;

import java.awt.Color;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JLabel;

/**
 * Merges the editor icon part and the editor color part.
 */
@SuppressWarnings("serial")
public class EditorIconColorPart extends AbstractElementEditorPart {

    /**
     * The color and icon parts share this part's form validator, and their dirty state is merged
     * in isDirty and resetDirty.
     */
    private final EditorColorPart mColorPart;
    private final EditorIconPart mIconPart;

    /**
     * Instantiate a icon and color part element for the element editor.
     *
     * @param formValidator the main form validator
     */
    public EditorIconColorPart(final FormValidator formValidator) {
        super(formValidator);
        // VerticalFlowLayout stacks children in add order, so each label must be added directly
        // before the part it names.
        final VerticalFlowLayout layout = new VerticalFlowLayout();
        layout.setVgap(10);
        setLayout(layout);

        final JLabel lblColor = new JLabel(NlsMap.getNlsText("FARBE"));
        lblColor.setFont(ThemeManager.DIALOG_PART_FONT);
        lblColor.setForeground(ThemeManager.DIALOG_PART_COLOR);
        add(lblColor);
        mColorPart = new EditorColorPart(formValidator);
        add(mColorPart);

        final JLabel lblIcon = new JLabel(NlsMap.getNlsText("ICON"));
        lblIcon.setFont(ThemeManager.DIALOG_PART_FONT);
        lblIcon.setForeground(ThemeManager.DIALOG_PART_COLOR);

        add(lblIcon);
        mIconPart = new EditorIconPart(formValidator);
        add(mIconPart);
    }

    @Override
    public boolean isDirty() {
        // This reports a change if any of the three parts was changed by the user.
        return super.isDirty() || mIconPart.isDirty() || mColorPart.isDirty();
    }

    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    public void resetDirty() {
        // All three parts must be reset, or isDirty would stay true because of a child.
        super.resetDirty();
        mIconPart.resetDirty();
        mColorPart.resetDirty();
    }

    /**
     * Set the icon part and update the UI.
     *
     * @param iconName name of the icon to be displayed. For icons loaded from icon folder, only the name of the file.
     */
    public void setIcon(@Nullable final String iconName) {
        // This does not mark the part dirty, unlike picking an icon by click.
        mIconPart.setLogo(iconName);
    }

    /**
     * Set the color and update the UI.
     *
     * @param color color to set
     */
    public void setColor(@Nonnull final Color color) {
        // This does not mark the part dirty either.
        mColorPart.setColor(color);
    }

    /**
     * @return Name of the icon chosen. For icons loaded from icon folder, only the name of the file.
     */
    @Nullable
    public String iconName() {
        return mIconPart.iconName();
    }

    public Color color() {
        return mColorPart.color();
    }

    public EditorIconPart iconPart() {
        return mIconPart;
    }

    public EditorColorPart colorPart() {
        return mColorPart;
    }

}
