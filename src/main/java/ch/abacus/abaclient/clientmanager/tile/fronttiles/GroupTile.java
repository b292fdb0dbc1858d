/*
 * Builds the front face of a group tile: a header with a menu button, an icon and title in the
 * middle, and a footer with a colour bar and a child count, all read from the group data while the
 * constructor runs. The button opens a popup menu that lets the user edit the group, export it to
 * a JSON file, import a JSON file in its place, or remove it, each acting through the back panel's
 * view. Export and import share one Gson configuration, and a successful import replaces the
 * group's name and children and then dispatches a model reset. On a model reset this class only
 * recalculates the button's size and icon.
 */
package ch.abacus.abaclient.clientmanager.tile.fronttiles;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.clientmanager.tile.ViewBackPanel;
import ch.abacus.abaclient.lib.DialogCenter;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.settings.GsonFactory;
import ch.abacus.abaclient.lib.settings.TileSize;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.cloud.CloudBorders;
import ch.abacus.java.FileUtil;

import com.google.gson.Gson;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 * Die Gruppenkachel
 */
public class GroupTile extends AbstractViewFrontPanel implements PopupableTile {

    /**
     * Used only for warnings when export or import fails.
     */
    private static final Logger LOG = Logger.getLogger(GroupTile.class.getSimpleName());

    /**
     * Header button that opens the popup menu; calcBtnSize sets its size and icon, so it must
     * exist before that method runs.
     */
    private JButton mBtn;

    /**
     * The order matters: initHeader creates mBtn before calcBtnSize uses it. initContent and
     * initFooter read groupTileData(), so the back panel's tile data must already be a
     * GroupTileData when the tile is built.
     */
    public GroupTile(@Nonnull ViewBackPanel backPanel) {
        super(backPanel);
        setCloudBorder(true);
        setLayout(new BorderLayout(0, 0));
        initHeader();
        initContent();
        initFooter();
    }

    /**
     * Unchecked downcast of the shared tile data; any other data type fails here with a
     * ClassCastException.
     */
    protected GroupTileData groupTileData() {
        return (GroupTileData) abstractTileData();
    }

    @Override
    protected void updateColors() {
        // Only the cloud border is reapplied; colours given to the child panels during
        // construction stay as they were set.
        setCloudBorder(true);
    }

    @Override
    public boolean dragable() {
        return true;
    }

    @Override
    public JPopupMenu createPopupMenu() {
        // A fresh menu is built on every call, and each action calls groupTileData() only when
        // clicked, so it works on the data current at that moment.
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem editGroup = new JMenuItem(new AbstractAction(NlsMap.getNlsText("GRUPPE_BEARBEITEN")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                backpanel().view().hoverController().showGroupEditor(groupTileData());
            }
        });
        popupMenu.add(editGroup);

        JMenuItem exportGroup = new JMenuItem(new AbstractAction(NlsMap.getNlsText("GRUPPE_EXPORTIEREN")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup menu serves as the parent component for the file chooser and the
                // dialogs.
                exportGroup(popupMenu);
            }
        });
        popupMenu.add(exportGroup);

        JMenuItem importGroup = new JMenuItem(new AbstractAction(NlsMap.getNlsText("GRUPPE_IMPORTIEREN")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                importGroup(popupMenu);
            }
        });
        popupMenu.add(importGroup);

        JMenuItem deleteGroup = new JMenuItem(new AbstractAction(NlsMap.getNlsText("GRUPPE_LOESCHEN")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removal goes straight to the tile controller, with no confirmation asked here.
                backpanel().view().tileController().removeTile(groupTileData());
            }
        });
        popupMenu.add(deleteGroup);
        return popupMenu;
    }

    /**
     * Asks for a target file, forces a .json suffix, asks before overwriting an existing file, and
     * writes the group serialized by the shared Gson. Only IOException is caught, and it is
     * reported as a file error dialog.
     */
    private void exportGroup(Component parent) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Existing directories stay visible so the user can navigate, and of existing
                // files only names ending in ".json" are shown; the check is case-sensitive, so
                // "a.JSON" is hidden.
                if (f != null && f.exists()) {
                    return !f.isFile() || (f.isFile() && f.getPath().endsWith(".json"));
                }
                return false;
            }

            @Override
            public String getDescription() {
                return "json";
            }
        });
        fileChooser.setMultiSelectionEnabled(false);
        // Proposes "group.json" in the chooser's current directory.
        fileChooser.setSelectedFile(new File("group.json"));
        if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File jsonFile = fileChooser.getSelectedFile();
            // For example "export" becomes "export.json", while "export.JSON" becomes
            // "export.JSON.json" because endsWith is case-sensitive.
            if (!jsonFile.getName().endsWith(".json")) {
                jsonFile = new File(jsonFile.getAbsolutePath() + ".json");
            }
            try {
                GroupTileData groupTileData = groupTileData();
                Gson gson = GsonFactory.createAbaClientManagerGson();
                gson.toJson(groupTileData);
                // The existence check runs after the suffix is added, so the overwrite question is
                // about the file that will actually be written.
                if (jsonFile.exists()) {
                    // Answering No writes nothing and shows no message.
                    if (JOptionPane.showConfirmDialog(parent, NlsMap.getNlsText("DIE_DATEI_BESTEHT_BEREITS_WOLLEN_SIE_SIE_UEBERSCHREIBENC"), NlsMap.getNlsText("FRAGE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        FileUtil.writeStringToFile(jsonFile.getAbsolutePath(), gson.toJson(groupTileData));
                    }
                } else {
                    FileUtil.writeStringToFile(jsonFile.getAbsolutePath(), gson.toJson(groupTileData));
                }
            } catch (IOException e) {
                LOG.log(Level.WARNING, e.getMessage(), e);
                DialogCenter.showErrorDialog(parent, NlsMap.getNlsText("FEHLER_BEIM_DATEI_KOPIEREN"));
            }
        }
    }

    /**
     * Reads a chosen JSON file into a new GroupTileData and copies its name and children into this
     * group. An import with no children, or any exception while parsing or copying, shows the
     * invalid-format dialog and keeps the current group.
     */
    private void importGroup(Component parent) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f != null && f.exists()) {
                    return !f.isFile() || (f.isFile() && f.getPath().endsWith(".json"));
                }
                return false;
            }

            @Override
            public String getDescription() {
                return "json";
            }
        });
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setSelectedFile(new File("group.json"));
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File jsonFile = fileChooser.getSelectedFile();
            // A chosen file that does not exist is ignored without any message.
            if (jsonFile.exists()) {
                // The read happens outside the try, so anything it throws does not reach the
                // invalid-format dialog below.
                String group = FileUtil.readStringFromFile(jsonFile);
                try {
                    Gson gson = GsonFactory.createAbaClientManagerGson();
                    GroupTileData groupImportData = gson.fromJson(group, GroupTileData.class);
                    // If Gson returns null, this call throws and the catch below shows the same
                    // invalid-format dialog.
                    if (!groupImportData.childTiles().isEmpty()) {
                        GroupTileData groupTileData = groupTileData();
                        // Existing children are discarded, not merged. Only the name is copied
                        // over, so the group's icon and colour stay unchanged.
                        groupTileData.childTiles().clear();
                        groupTileData.setName(groupImportData.name());
                        for (AbstractTileData child : groupImportData.childTiles()) {
                            groupTileData.addChildren(child, true);
                        }
                        // The views are told to reset only after all children have been added.
                        backpanel().view().modelChangeEventDispatcher().dispatchReset();
                        DialogCenter.showInfoDialog(parent, NlsMap.getNlsText("GRUPPE_ERFOLGREICH_IMPORTIERT"));
                    } else {
                        DialogCenter.showErrorDialog(parent, NlsMap.getNlsText("IMPORT_ABGEBROCHEN_DAS_JSON_FILE_ENTHAELT_EIN_UNGUELTIGES_FORMAT"));
                    }
                } catch (Exception e) {
                    LOG.log(Level.WARNING, e.getMessage(), e);
                    DialogCenter.showErrorDialog(parent, NlsMap.getNlsText("IMPORT_ABGEBROCHEN_DAS_JSON_FILE_ENTHAELT_EIN_UNGUELTIGES_FORMAT"));
                }
            }
        }
    }

    private void initHeader() {
        JPanel pnlHeader = new JPanel();
        pnlHeader.setLayout(new BorderLayout(0, 0));
        pnlHeader.setBorder(null);
        add(pnlHeader, BorderLayout.NORTH);

        mBtn = new JButton();
        mBtn.addActionListener( e -> {
            JPopupMenu popupMenu = createPopupMenu();
            // Registering the menu as the view's component popup menu also makes it the menu Swing
            // shows for a popup trigger on the view.
            backpanel().view().setComponentPopupMenu(popupMenu);
            // mBtn's coordinates are relative to the header panel at the top of the tile, so the
            // menu opens right below the button.
            popupMenu.show(this, mBtn.getX(), mBtn.getY() + mBtn.getHeight());
        });
        calcBtnSize();
        mBtn.setBorder(null);
        mBtn.setRolloverEnabled(false);
        mBtn.setBorderPainted(false);
        mBtn.setFocusPainted(false);
        mBtn.setContentAreaFilled(false);
        mBtn.setFocusable(false);
        mBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pnlHeader.add(mBtn, BorderLayout.EAST);
    }

    /**
     * Makes the button a square of the tile size's button width; TileSize.Large gets the large
     * "more" icon, and every other size gets the small one.
     */
    private void calcBtnSize() {
        TileSize tileSize = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize();
        int width = tileSize.getBtnWidth();
        mBtn.setPreferredSize(new Dimension(width, width));

        if (tileSize == TileSize.Large) {
            mBtn.setIcon(ManagerFileManager.iconMore());
        } else {
            mBtn.setIcon(ManagerFileManager.iconMoreSmal());
        }
    }

    private void initContent() {
        JPanel pnlContent = new JPanel();
        // GridLayout ignores the BorderLayout constraints passed to add, so the order of adding
        // places the icon in row one and the title in row two, with a 20 px gap between them.
        pnlContent.setLayout(new GridLayout(2, 1, 0, 20));
        pnlContent.setBorder(null);
        add(pnlContent, BorderLayout.CENTER);

        LinkIcon icon = new LinkIcon();
        icon.setHorizontalAlignment(SwingConstants.LEFT);
        icon.setVerticalAlignment(SwingConstants.TOP);
        icon.setIconFileName(groupTileData().iconName());
        pnlContent.add(icon, BorderLayout.NORTH);

        // The selected state is read only once here, and a selected tile shows its name underlined
        // through HTML.
        String labelText = !isSelected() ? groupTileData().name() : "<html><u>" + groupTileData().name() + "</u></html>";
        JLabel lblTitel = new JLabel(labelText);
        lblTitel.setForeground(!isSelected() ? ThemeManager.TILE_TITLE_COLOR : ThemeManager.SELECTED_COLOR);
        lblTitel.setFont(ThemeManager.TILE_TITLE_FONT);
        lblTitel.setHorizontalAlignment(SwingConstants.LEFT);
        lblTitel.setVerticalAlignment(SwingConstants.TOP);
        pnlContent.add(lblTitel, BorderLayout.SOUTH);
    }

    private void initFooter() {
        JPanel pnlFooter = new JPanel();
        pnlFooter.setLayout(new BorderLayout(0, 0));
        pnlFooter.setBorder(null);
        add(pnlFooter, BorderLayout.SOUTH);

        JPanel pnlColorParent = new JPanel();
        pnlColorParent.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Leaves 20 px below the colour bar, above the child count.
        pnlColorParent.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
        pnlFooter.add(pnlColorParent, BorderLayout.NORTH);

        JPanel pnlColor = new JPanel();
        pnlColor.setOpaque(true);
        pnlColor.setBackground(groupTileData().color());
        // A 40 x 4 px bar in the group colour, rounded by the border below.
        pnlColor.setPreferredSize(new Dimension(40, 4));

        CloudBorders.TileBorder colorBorder = new CloudBorders.TileBorder();
        colorBorder.setRadius(4);
        // The tile's background is taken at construction time, so the rounded corners blend with
        // it.
        colorBorder.setParentBackground(getBackground());
        colorBorder.setTileBackground(groupTileData().color());
        colorBorder.setBorderColor(groupTileData().color());
        pnlColor.setBorder(colorBorder);
        pnlColorParent.add(pnlColor);

        // Shows the size of the group's childTiles list, fixed when the tile is built.
        JLabel lblChildCount = new JLabel(Integer.toString(groupTileData().childTiles().size()));
        lblChildCount.setIcon(ManagerFileManager.iconGroup());
        lblChildCount.setFont(ThemeManager.TILE_FOOTER_FONT);
        lblChildCount.setForeground(ThemeManager.TILE_FOOTER_COLOR);
        pnlFooter.add(lblChildCount, BorderLayout.WEST);
    }

    /**
     * Only the header button follows a tile size change; the icon and labels keep what was set at
     * construction.
     */
    @Override
    public void modelReset() {
        calcBtnSize();
    }
}
