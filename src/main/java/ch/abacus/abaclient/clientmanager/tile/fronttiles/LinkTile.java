/*
 * Builds a Swing tile for a saved link: a header with a menu button, then either a maintenance
 * notice or the link's icon, name, color strip, host and server version. The constructor always
 * builds the header first, then picks the maintenance layout only when showing maintenance is
 * switched on and the data carries maintenance info; otherwise it builds content and footer. The
 * menu button and the popupable contract share createPopupMenu, whose items act on the tile data
 * through the back panel's view controllers. A resize listener shortens the host label so it does
 * not overlap the version label, using two label fields that only the footer sets.
 */
package ch.abacus.abaclient.clientmanager.tile.fronttiles;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.clientmanager.serverinfos.AccountView;
import ch.abacus.abaclient.clientmanager.tile.ViewBackPanel;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.settings.TileSize;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.abaclient.lib.tree.MaintenanceInfo;
import ch.abacus.abaclient.lib.ui.AbaLinkCreator;
import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.cloud.CloudBorders;
import ch.abacus.java.Version;
import ch.abacus.java.net.AbaURI;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.http.client.utils.URIBuilder;

@SuppressWarnings("serial")
public class LinkTile extends AbstractViewFrontPanel implements PopupableTile {

	/**
	 * Header menu button; its size and icon follow the global tile size setting and are recomputed
	 * on modelReset.
	 */
	private JButton mBtn;
	/**
	 * Stays null in maintenance mode and when the footer adds no version label, which turns the
	 * resize check into a no-op.
	 */
	private JLabel  mLabelHost;  //Only needed for resize
	/**
	 * Set together with mLabelHost, so the two fields are either both null or both set.
	 */
	private JLabel  mLabelVersion;
	
	private static final Logger LOG = Logger.getLogger(LinkTile.class.getSimpleName());
	
	
	public LinkTile(@Nonnull ViewBackPanel backPanel) {													
		super(backPanel);	
		setCloudBorder(false);		
		setLayout(new BorderLayout(0, 0));
		// The header comes first in both layouts, so the menu button exists even when the
		// maintenance notice is shown.
		initHeader();
		final MaintenanceInfo maintenanceInfo;
		
		// The info is read only when the show flag is on; if the flag is on but the info is null,
		// the normal content and footer are built instead.
		if (linkTileData().isShowMaintenance()) {
			maintenanceInfo = linkTileData().getMaintenanceInfo();
		}else {
			maintenanceInfo = null;
		}
		
		if (maintenanceInfo != null) {
			initMaintenance(maintenanceInfo);
		}else {
			initContent();
			initFooter();
		}
		
		//Resize Listener needed
		this.addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				// Label widths are read at this point, so the trim runs after every resize of the
				// tile.
				checkAndResizeOverlappingLabels();
			}
			
		});
	}
	
	
	private void initHeader() {
		JPanel pnlHeader = new JPanel();
		
		
		pnlHeader.setLayout(new BorderLayout(0, 0));
		pnlHeader.setBorder(null);
		add(pnlHeader, BorderLayout.NORTH);
		
		mBtn = new JButton();
		mBtn.addActionListener(e -> {
		
			// The menu is rebuilt on each click, so its items reflect the current data (server
			// version, URL-only flag, maintenance flag).
			JPopupMenu popupMenu = createPopupMenu();
			backpanel().view().setComponentPopupMenu(popupMenu);
			// Shown in this tile's coordinates, left-aligned with the button and just below its
			// bottom edge.
			popupMenu.show(this, mBtn.getX(), mBtn.getY() + mBtn.getHeight());
		});
		
		// Needs mBtn to exist already, since it sets the button's size and icon.
		calcBtnSize();
		// These calls leave only the icon visible: no border, rollover, focus ring or filled
		// background.
		mBtn.setBorder(null);
		mBtn.setRolloverEnabled(false);
		mBtn.setBorderPainted(false);
		mBtn.setFocusPainted(false);
		mBtn.setContentAreaFilled(false);
				
		// Clicking the button does not take keyboard focus.
		mBtn.setFocusable(false);
		
		//Setting Cursor and Cursor image
		mBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		pnlHeader.add(mBtn, BorderLayout.EAST);
	}
	
	private void calcBtnSize() {
		// The same width is used for both dimensions, so the button is square; only Large gets the
		// bigger icon, every other size the small one.
		TileSize tileSize = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize();				
		int width = tileSize.getBtnWidth();
		mBtn.setPreferredSize(new Dimension(width, width));
		if (tileSize == TileSize.Large) {
			mBtn.setIcon(ManagerFileManager.iconMore());
		}else {
			mBtn.setIcon(ManagerFileManager.iconMoreSmal());
		}
	}
	
	private void initContent() {
		JPanel pnlContent = new JPanel();
		// Two equal rows with a 20 px gap; GridLayout ignores the BorderLayout constraints used
		// below, so the icon fills the first row and the title the second, in order of adding.
		pnlContent.setLayout(new GridLayout(2, 1, 0, 20));						
		pnlContent.setBorder(null);
		add(pnlContent, BorderLayout.CENTER);
		LinkIcon icon = new LinkIcon();
		icon.setHorizontalAlignment(SwingConstants.LEFT);
		icon.setVerticalAlignment(SwingConstants.TOP);
		icon.setIconFileName(linkTileData().iconName());
		pnlContent.add(icon, BorderLayout.NORTH);		
		
		
		//Normaler Link oder Selected?
		final String labelText;
		if (!isSelected()) 
		{
			labelText = linkTileData().name();
		}
		else
		{
			// A selected tile shows its name underlined through HTML and, below, in the selection
			// color.
			labelText = "<html><u>" + linkTileData().name() + "</u></html>";
		}
		
		JLabel lblTitel = new JLabel(labelText);		
		lblTitel.setForeground(!isSelected() ? ThemeManager.TILE_TITLE_COLOR: ThemeManager.SELECTED_COLOR);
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
		// The empty 20 px bottom border keeps a gap between the color strip and the host/version
		// row.
		pnlColorParent.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
		pnlFooter.add(pnlColorParent, BorderLayout.NORTH);		
		
		JPanel pnlColor = new JPanel();
		pnlColor.setOpaque(true);
		pnlColor.setBackground(linkTileData().color());
		// A 40 by 4 px strip in the link's color, kept at that size by the left-aligned FlowLayout
		// parent.
		pnlColor.setPreferredSize(new Dimension(40, 4));
		
		
		// Radius 4 with the link color as both fill and border; the parent background is taken
		// from this tile.
		CloudBorders.TileBorder colorBorder = new CloudBorders.TileBorder();
		colorBorder.setRadius(4);
		colorBorder.setParentBackground(getBackground());
		colorBorder.setTileBackground(linkTileData().color());
		colorBorder.setBorderColor(linkTileData().color());
		
		pnlColor.setBorder(colorBorder);
		pnlColorParent.add(pnlColor);
		
		// Shows the URI's host, or the whole URI when it has no host.
		JLabel lblHost = new JLabel(getHost());
		lblHost.setIcon(ManagerFileManager.iconGlobe());
		lblHost.setFont(ThemeManager.TILE_FOOTER_FONT);
		lblHost.setForeground(ThemeManager.TILE_FOOTER_COLOR);
		pnlFooter.add(lblHost, BorderLayout.WEST);
		
		// Full links always get a version label; URL-only links get one only once a server version
		// is known, and only then is the overlap trim enabled.
		if (!linkTileData().isURLOnly() || linkTileData().serverVersion() != null) {
			mLabelHost = lblHost; //Speichern für Resize
			JLabel lblVersion = new JLabel(getVersion());
			lblVersion.setFont(ThemeManager.TILE_FOOTER_FONT);
			lblVersion.setForeground(ThemeManager.TILE_FOOTER_COLOR);
			pnlFooter.add(lblVersion, BorderLayout.EAST);
			mLabelVersion = lblVersion;
		}
	}
	
	/**
	 * Replaces content and footer: a title with a warning icon, the wrapped text in a scroll pane,
	 * and the link name below with the same selected styling as initContent.
	 */
	private void initMaintenance(MaintenanceInfo maintenanceInfo) {
		JPanel pnlContent = new JPanel();
		pnlContent.setLayout(new BorderLayout());
		add(pnlContent, BorderLayout.CENTER);
		
		//Create panel for maintenance
		JPanel pnlMaintenance = new JPanel();
		pnlMaintenance.setLayout(new BorderLayout());
		pnlMaintenance.setBorder(null);		
		pnlContent.add(pnlMaintenance, BorderLayout.CENTER);
		
		
		//Create Maintenance Titel
		JLabel lblMaintenaceTitel = new JLabel(maintenanceInfo.getTitle());
		lblMaintenaceTitel.setIcon(ManagerFileManager.iconWarning());
		lblMaintenaceTitel.setHorizontalAlignment(SwingConstants.LEFT);
		pnlMaintenance.add(lblMaintenaceTitel, BorderLayout.NORTH);
				
		//Create for text for the maintenance
		JTextArea textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setText(maintenanceInfo.getText());
		textArea.setToolTipText(maintenanceInfo.getText());
		// Disabled and not editable, so the text can be read and scrolled but not changed; the
		// tooltip repeats it in full.
		textArea.setEnabled(false);
		textArea.setEditable(false);
		
		//Create a panel for the text area
		JPanel pnlText = new JPanel();
		pnlText.setLayout(new BorderLayout());
		// 10 px gap between the maintenance title and its text.
		pnlText.setBorder(new EmptyBorder(10, 0, 0, 0));
		

		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setBorder(null);
		pnlText.add(scrollPane, BorderLayout.CENTER);
		
		pnlMaintenance.add(pnlText, BorderLayout.CENTER);
		
		final String labelText;
		if (!isSelected()) 
		{
			labelText = linkTileData().name();
		}
		else
		{
			labelText = "<html><u>" + linkTileData().name() + "</u></html>";
		}
		
		JLabel lblTitel = new JLabel(labelText);		
		lblTitel.setForeground(!isSelected() ? ThemeManager.TILE_TITLE_COLOR: ThemeManager.SELECTED_COLOR);
		lblTitel.setFont(ThemeManager.TILE_TITLE_FONT);		
		lblTitel.setHorizontalAlignment(SwingConstants.LEFT);
		lblTitel.setVerticalAlignment(SwingConstants.TOP);
		pnlContent.add(lblTitel, BorderLayout.SOUTH);
		
	}
	
	private String getHost() {
		final String host;
		
		host = linkTileData().URI().getHost();
		if (host != null) {
			return host;
		}
		
		// A URI without an authority returns a null host, so the full URI string is shown instead.
		return linkTileData().URI().toString();
	}
	
	private String getVersion() {
		// Checked in this order: waiting for info, unreachable, unknown version; an unreachable
		// server shows that text even when a version is stored.
		if (!linkTileData().hasServerInfos()) {
			return NlsMap.getNlsText("AUF_INFORMATIONEN_WARTEN");
		}
		
		if (!linkTileData().isReachable()) {
			return NlsMap.getNlsText("SERVER_NICHT_ERREICHBAR");
		}
		
		Version serverVersion = linkTileData().serverVersion();
		if (serverVersion == null) {
			return NlsMap.getNlsText("UNBEKANNT");
		}
		//without build number
		
		return "v" + serverVersion.getVersionWithoutBuild().getText();
	}
	
	/**
	 * Casts the tile's data; building this tile for data of another type fails here with a
	 * ClassCastException.
	 */
	protected LinkTileData linkTileData() {
		return (LinkTileData) abstractTileData();
	}
	
	
	@Override
	protected void updateColors() {
		
		// Only the cloud border is reset; labels keep the colors set when they were built.
		setCloudBorder(false);
	}
	
	

	@Override
	public boolean dragable() {
		return true;
	}
	
	@Override
	public JPopupMenu createPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		//Edit Menu
		JMenuItem editTile = new JMenuItem(new AbstractAction(NlsMap.getNlsText("VERKNUEPFUNG_BEARBEITEN")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				LinkTileData linkTileData = linkTileData();
				// Opens the hover controller's link editor, passing whether the link is URL-only.
				backpanel().view().hoverController().showLinkEditor(linkTileData.isURLOnly(),  linkTileData);
			}
			
		});
		popupMenu.add(editTile);
		
		//Only 2018 or better! The account Option is only Version 2018+ available
		Version serverVersion = null;
		if (linkTileData() != null && linkTileData().serverVersion() != null) {
			serverVersion = linkTileData().serverVersion();
		}
		
		if (serverVersion != null) {
			int major = serverVersion.getMajor();
			// A server at major 2017 gets no account item; 2018 or later does.
			if (major >= 2018) {
				//account settings
				final URI path = changeURIToAccount(linkTileData().URI());
				JMenuItem accountURI = new JMenuItem(new AbstractAction(NlsMap.getNlsText("ACCOUNT_SETTINGS_OEFFNEN")) {
	
					@Override
					public void actionPerformed(ActionEvent e) {
						new AccountView(GlobalAbaClientManager.getInstance()).showAccount(path);

					}
	
				});
				popupMenu.add(accountURI);
			}
		}
		
		//Save AbaLink is only for links that are not URL only
		if (!linkTileData().isURLOnly()) {
			
			//Save as abalink File
			JMenuItem createAbaLink = new JMenuItem(new AbstractAction(NlsMap.getNlsText("VERKNUEPFUNG_ALS_ABALINK_DATEI_SPEICHERN")) {
	
				@Override
				public void actionPerformed(ActionEvent e) {
					AbaURI uri = new AbaURI(linkTileData().URI());
					try {
						// The popup menu is the parent for the file dialog and for the error
						// dialog, which shows the IOException's message.
						AbaLinkCreator.doCreateAbaLinkFile(uri, popupMenu);
					}catch(IOException eio) {
						JOptionPane.showMessageDialog(popupMenu, eio.getMessage(), NlsMap.getNlsText("FEHLER"), JOptionPane.ERROR_MESSAGE);
					}
				}
	
			});
			popupMenu.add(createAbaLink);
			
			//View maintenace information (checkbox)
			JCheckBoxMenuItem showMaintenance = new JCheckBoxMenuItem(new AbstractAction(NlsMap.getNlsText("MAINTENANCE_INFORMATIONEN_ANZEIGEN")) {
	
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only flips the flag on the data; the layout of this tile was chosen in the
					// constructor and is not rebuilt here.
					linkTileData().setShowMaintenance(!linkTileData().isShowMaintenance());
				}
			});
			// The checkbox starts from the data's current flag each time the menu is built.
			showMaintenance.setSelected(linkTileData().isShowMaintenance());
			popupMenu.add(showMaintenance);
		}
		
		//Copy Menu
		JMenuItem copyTile = new JMenuItem(new AbstractAction(NlsMap.getNlsText("VERKNUEPFUNG_KOPIEREN")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Copy and delete both go through the view's tile controller with this tile's
				// data.
				backpanel().view().tileController().copyTile(linkTileData());
			}
			
		});
		popupMenu.add(copyTile);
		
		//delete menu
		JMenuItem deleteTile = new JMenuItem(new AbstractAction(NlsMap.getNlsText("VERKNUEPFUNG_LOESCHEN")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				backpanel().view().tileController().removeTile(linkTileData());
			}
			
		});
		popupMenu.add(deleteTile);
		
		
		return popupMenu;
	}
	
	/**
	 * Returns a new uri which always points to the /account path
	 * @param sourceURI
	 * @return Returns a new URI which always points to /account, or the source URI if it can't be built
	 */
	private URI changeURIToAccount(@Nonnull URI sourceURI) {
		try {
			return new URIBuilder()
				.setScheme(sourceURI.getScheme())
				.setHost(sourceURI.getHost())
				.setPort(sourceURI.getPort())
				.setPath("/account")
				.build();
		}catch(URISyntaxException e) {
			// If building fails, the account item opens the original link URI.
			return sourceURI;
		}
	}
	
	/**
	 * This method checks and resizes the host text if it's needed
	 */
	private void checkAndResizeOverlappingLabels() {
		// Nothing to trim in maintenance mode or when the footer has no version label.
		if (mLabelHost == null || mLabelVersion == null)
			return;
		
		double widthHostLabel = mLabelHost.getSize().getWidth();
		double widhtVersionsLabel = mLabelVersion.getSize().getWidth();
		// Uses the configured tile width from settings, not the component's current width.
		int width = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize().getWidth();
		int border = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize().getBorder();
		// The footer is as wide as the tile less its insets (inner padding and tile border); the
		// border stays free between host and version.
		int avaibleWidth = width - border - getInsets().left - getInsets().right;
		// Negative when both labels are wider than that, e.g. tile 225, border 8, insets 24, host
		// 120, version 80 gives -7.
		int diff = (int) (avaibleWidth - widthHostLabel - widhtVersionsLabel);
		
		if (diff < 0) {
			FontMetrics fm = mLabelHost.getFontMetrics(mLabelHost.getFont());
			String newText = mLabelHost.getText();

			double oldWith = fm.stringWidth(newText);
			// Each pass drops the last four characters and appends "...", so after the first pass
			// the old ellipsis is replaced and the text shrinks by one character, e.g.
			// "example.com" becomes "example...", then "exampl...". Like the loop below, it leaves a
			// text of three characters or less as it is.
			if (newText.length() > 3) {
				newText = newText.substring(0, newText.length() -4 ) + "...";
			}
			// Target width is the text's width minus the overflow, e.g. host text 120 px with diff
			// -7 gives 113 px.
			double newWidth = oldWith + diff;
			//Text immer mit ... kürzen
			while(fm.stringWidth(newText) > newWidth && newText.length() > 3) {
				newText = newText.substring(0, newText.length() -4 ) + "...";
			}
			mLabelHost.setText(newText);
		}
	}
	
	@Override
	public void modelReset() {
		// Only the button's size and icon follow a tile size change; the other widgets keep their
		// layout.
		calcBtnSize();
	}
	
}
