package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

import ch.abacus.abaclient.clientmanager.dialogs.HoverAbstractPanel;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.iconcolor.EditorIconColorPart;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.iconcolor.EditorIconPart;
import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.java.StringUtil;
import ch.abacus.lib.swing.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Jeder Editor (LinkEditor, GroupEditor etc.) wird durch eine Instanz einer Unterklasse dieser Klasse
 * vertreten. Der Editor besteht aus einem Header, dem Inhaltsbereich und einem Bereich für die Buttons (Ok/Abbrechen).
 * Der Inhaltsbereich ist mit EditorParts gefüllt (z.B. Titel, Link, IconchooserPanel etc.). Jeder dieser Bereiche
 * wird durch eine Instanz einer Unterklasse von AbstractElementEditorPart vertreten.
 * <p>
 * Die addLink-Methode kann in der Unterklasse überschrieben werden.
 */
public abstract class AbstractHoverEditorPanel<T extends AbstractTileData> extends HoverAbstractPanel implements FormValidator {

  /**
   * Filled once by createParts() in the constructor, in display order: title, optional URL, then
   * icon and color.
   */
  private final List<AbstractElementEditorPart> mEditorParts = new ArrayList<>();
  private final EditorBottomButtons mButtons;
  private EditorTitlePart mTitlePart;
  protected EditorIconColorPart mIconColorPart;
  private final EditorHeader mHeader;
  private @Nullable T mTileData;


  /**
   * The order matters here. Parts are created and added first. Then the dirty flags are cleared
   * and validation runs, so OK starts disabled. createParts() calls the overridable addLink()
   * before any subclass constructor body runs, so subclass fields assigned there still hold their
   * defaults inside addLink().
   */
  public AbstractHoverEditorPanel(TileView tileView, String title) {
    super(tileView);

    setOpaque(true);
    setBackground(ThemeManager.BACKGROUND_COLOR_WHITE);
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

    // HEADER
    mHeader = new EditorHeader(title);
    add(mHeader, BorderLayout.NORTH);

    // BUTTONS
    mButtons = new EditorBottomButtons();
    mButtons.setCancelActionListener(e -> cancelAction());
    mButtons.setOkActionListener(e -> okAction());
    add(mButtons, BorderLayout.SOUTH);

    // EDITOR PARTS (Hook für Unterklassen)
    createParts(mEditorParts);

    // EDITOR PART PANEL
    VerticalFlowLayout layout = new VerticalFlowLayout();
    layout.setVgap(10);
    JPanel pnlEditors = new JPanel(layout);
    add(pnlEditors, BorderLayout.CENTER);

    // Editor Parts in das Panel einfügen
    for (AbstractElementEditorPart part : mEditorParts) {
      pnlEditors.add(part);
    }
    resetDirty(); // Reset dirty flag of all editor parts
    validateAllEditorParts(); // Validate content of all editor parts, sets enable flag of 'okButton'

  }

  /**
   * mTitlePart and mIconColorPart are assigned here, not at their declarations, because this runs
   * from the superclass constructor.
   */
  private void createParts(List<AbstractElementEditorPart> result) {

    // Gemeinsames für Link und Gruppe
    mTitlePart = new EditorTitlePart(this);
    result.add(mTitlePart);

    // URL Part (optional)
    addLink(result);

    // Icon & Color
    mIconColorPart = new EditorIconColorPart(this);
    result.add(mIconColorPart);
  }

  // Default Implementation for the Group Editor
  // Wird in der Klasse LinkEditor überschrieben
  protected void addLink(List<AbstractElementEditorPart> result) {
    // Hier kann ein URL Editor hinzugefügt werden
  }

  // Wird in den Unterklassen überschrieben
  // must be overridden by sub classes (Group- oder Link Editor)
  protected abstract void createNewTileData();


  public void setHeaderText(String text) {
    mHeader.setText(text);
  }

  public EditorTitlePart getTitlePart() {
    return mTitlePart;
  }

  public EditorIconColorPart getIconColorPart() {
    return mIconColorPart;
  }

  /**
   * Fails if called before the constructor has built mIconColorPart.
   */
  public EditorIconPart getIconPart() {
    return mIconColorPart.iconPart();
  }

  /**
   * Initialisiert die EditorParts mit existierenden TileData (bearbeiten) oder ohne Daten (null, neu erzeugen).
   */
  public void initEditorParts(@Nullable T tileData) {
    mTileData = tileData;
    if (tileData != null) {
      mTitlePart.initTitle(tileData.name());
      mIconColorPart.setIcon(tileData.iconName());
      mIconColorPart.setColor(tileData.color());
    }
  }

  @Override
  public void setFocusToElementInPanel() {
    mTitlePart.setFocusInTextField();
  }

  @Override
  public boolean validateAllEditorParts() {
    boolean isValid = true;
    for (AbstractElementEditorPart elementEditorPart : mEditorParts) {
      isValid &= elementEditorPart.isInputValid();
    }

    // Enable or disable Ok-Button based on input validation and dirty flag set in at least one editor part
    mButtons.setOkEnable(isValid && isDirty());

    return isValid;
  }

  public boolean isDirty() {
    boolean isDirty = false;
    for (AbstractElementEditorPart elementEditorPart : mEditorParts) {
      isDirty |= elementEditorPart.isDirty();
    }

    return isDirty;
  }

  /**
   * Wenn cancel-Button geklickt wird.
   * Ein Cancel bedeutet kein Modell-Change.
   * In der GroupEditor-Unterklasse wird diese Methode überschrieben.
   */
  protected void cancelAction() {
    mTileView.hoverController().hideHoverPanel();
  }

  /**
   * Wenn Ok-Button geklickt wird.
   * In den Unterklassen wird die Methode updateFromEditorParts() überschrieben.
   */
  protected void okAction() {

    // Close ElementEditorPanel
    closeHoverPanel();

    if (mTileData == null) {
      // Neues Link- bzw. GruppenTileData erzeugen (in der Subklasse implementiert)
      createNewTileData();
    } else {
      // Update in existing TileData
      updateFromEditorParts(mTileData);
      // Only updates send a reset here; for new data, subclasses decide whether to send one.
      mTileView.modelChangeEventDispatcher().dispatchReset();
    }

    GlobalAbaClientManager.getInstance().saveAbaClientManagerSettings();
  }


  @Override
  public void keyEnter() {
    super.keyEnter();
    if (isDirty()) {
      if (validateAllEditorParts()) {
        okAction();
      }
    } else {
      cancelAction();
    }
  }

  /**
   * Aktualisiert die TileData, die vom Editor bearbeitet wurde.
   * Für jedes Attribut wird geprüft, ob sich der Wert geändert hat.
   * Für Links wird diese Methode in der Klasse LinkEditor überschrieben.
   */
  protected void updateFromEditorParts(T tileData) {
    if (!mTitlePart.title().equals(tileData.name())) {
      tileData.setName(mTitlePart.title());
    }
    if (!tileData.color().equals(mIconColorPart.color())) {
      tileData.setColor(mIconColorPart.color());
    }
    if (!StringUtil.equals(tileData.iconName(), mIconColorPart.iconName())) {
      tileData.setIconName(mIconColorPart.iconName());
    }
  }

  /**
   * Wenn dieser Editor geöffnet wird, dann muss auf allen EditorParts das dirty-flag zurückgesetzt werden,
   * damit der OK-Button beim ersten Mal disabled ist.
   */
  protected void resetDirty() {
    for (AbstractElementEditorPart elementEditorPart : mEditorParts) {
      elementEditorPart.resetDirty();
    }
  }


}
