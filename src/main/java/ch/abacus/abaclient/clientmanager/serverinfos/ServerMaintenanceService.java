/*
 * Reads each link tile's maintenance notice on a thread pool and stores it on the tile. Tiles that
 * do not show maintenance are skipped before any job is queued. A job first checks with one GET
 * that the server answers. It then reads a maintenance page as JSON and, when ShowMaintenanceInfo
 * is true, builds a notice whose title and text are picked by language. A counter of open jobs
 * queues a model reset on the event thread when it drops back to zero.
 */
package ch.abacus.abaclient.clientmanager.serverinfos;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.tile.observer.ModelChangeEventDispatcher;
import ch.abacus.abaclient.lib.URIHelper;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.abaclient.lib.tree.MaintenanceInfo;
import ch.abacus.java.StreamUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

public class ServerMaintenanceService
{
	final ExecutorService mExecutorService;

	private static final int TIMEOUT_REQEUSTS = 2000;

	private int mOpenRunnableCounter;

	private static final Logger LOG = Logger.getLogger(ServerMaintenanceService.class.getSimpleName());

	public ServerMaintenanceService()
	{
		int cores = Runtime.getRuntime().availableProcessors();
		// Same sizing as the info service: one processor is left free above two, so 4 processors
		// give 3 threads.
		cores = cores > 2 ? (cores - 1) : cores;
		mExecutorService = Executors.newFixedThreadPool(cores);

		mOpenRunnableCounter = 0;
	}

	public void readMaintenanceInfo(final LinkTileData linkTileData, final ModelChangeEventDispatcher modelChangeEventDispatcher)
	{
		if (!linkTileData.isShowMaintenance())
		{
			// A skipped tile adds nothing to the counter and queues no reset.
			return;
		}

		incrementRunnableCounter();
		mExecutorService.submit(() -> {
			final URI baseURL = URIHelper.getBaseURI(linkTileData.URI());

			if (baseURL == null || baseURL.getHost() == null)
			{
				// An unreachable server leaves the tile's current maintenance info untouched; only
				// the counter changes.
				decrementRunnableCounter(modelChangeEventDispatcher);
				return;
			}

			if (baseURL.getScheme().toLowerCase().contains("https")) //$NON-NLS-1$
			{
				GlobalAbaClientManager.getInstance().setTrustManagerAccordingHandler(baseURL, false);
			}

			final int responseCode = runGetRequest(URIHelper.refactorURIForClient(baseURL));
			// Any status, even 404 or 500, passes this check; only a -1 from a failed request
			// stops the job.
			if (responseCode == -1)
			{
				decrementRunnableCounter(modelChangeEventDispatcher);
				return;
			}

			MaintenanceInfo maintenanceInfo = null;
			final URI maintenanceURI = URIHelper.createMaintenanceURL(baseURL);
			if (maintenanceURI != null)
			{
				final String jsonString = readUrl(maintenanceURI);
				if (!jsonString.isEmpty())
				{
					try
					{
						final JsonElement element = JsonParser.parseString(jsonString);
						final JsonObject obj = element.getAsJsonObject();
						final JsonElement showMaintenance = obj.get("ShowMaintenanceInfo");
						// A missing or false ShowMaintenanceInfo, or a page that is no JSON object, leaves
						// maintenanceInfo null, which clears the tile's notice.
						if (showMaintenance != null && showMaintenance.getAsBoolean())
						{
							final String title = getTitle(obj);
							final String text = getMaintenanceText(obj);

							maintenanceInfo = new MaintenanceInfo(title, text);
						}
					}
					catch (RuntimeException e)
					{
						LOG.log(Level.SEVERE, "", e);
					}
				}
			}

			// Once the server has answered, the tile's info is always replaced. It becomes null
			// when there is no notice or when the page could not be read or parsed.
			updateLinkFile(linkTileData, maintenanceInfo);
			decrementRunnableCounter(modelChangeEventDispatcher);
		});
	}

	private void updateLinkFile(LinkTileData linkTileData, @Nullable final MaintenanceInfo maintenanceInfo)
	{
		linkTileData.setMaintenanceInfo(maintenanceInfo);
	}

	/**
	 * Get title and return first good match
	 * 
	 * @param obj     the json object
	 * 
	 * @return the title
	 */
	private String getTitle(final JsonObject obj)
	{
		// The current language is tried first, then a fixed order. With language it and no
		// non-empty Title_it, Title_de is returned if set, then Title_fr, and so on. An empty
		// string is returned if none matches. When the current language is also in the list, the
		// repeated lookup changes nothing.
		for (String language : new String[] { NlsMap.getLanguage(), "de", "fr", "en", "it" })
		{
			final JsonElement title = obj.get("Title_" + language);
			// getAsString on a non-text value such as a nested object throws, and the caller's
			// catch then leaves the notice null.
			if (title != null && !title.getAsString().isEmpty())
			{
				return title.getAsString();
			}
		}
		return "";
	}

	/**
	 * Get text and return first good match
	 * 
	 * @param obj the json object
	 * 
	 * @return the nls text
	 */
	private String getMaintenanceText(final JsonObject obj)
	{
		// Try with the current language first. Then return first good match
		for (String language : new String[] { NlsMap.getLanguage(), "de", "fr", "en", "it" })
		{
			// Same fallback order as getTitle, applied to the MaintenanceText_ keys.
			final JsonElement text = obj.get("MaintenanceText_" + language);
			if (text != null && !text.getAsString().isEmpty())
			{
				return text.getAsString();
			}
		}
		return "";
	}

	/**
	 * Same request as in the info service: the status code, or -1 on failure, with 2000 ms connect
	 * and read timeouts and redirects not followed.
	 */
	private int runGetRequest(final URI uri)
	{
		final HttpURLConnection con;
		try
		{
			con = (HttpURLConnection) uri.toURL().openConnection();
		}
		catch (IOException e1)
		{
			return -1;
		}
		con.setConnectTimeout(TIMEOUT_REQEUSTS);
		con.setReadTimeout(TIMEOUT_REQEUSTS);
		con.setInstanceFollowRedirects(false);
		try
		{
			con.setRequestMethod("GET"); //$NON-NLS-1$
		}
		catch (ProtocolException e1)
		{
			return -1;
		}
		try
		{
			return con.getResponseCode();
		}
		catch (IOException e1)
		{
			return -1;
		}
		finally
		{
			con.disconnect();
		}
	}

	private synchronized void incrementRunnableCounter()
	{
		mOpenRunnableCounter++;
	}

	/**
	 * The reset fires only when the last open job finishes, so a batch of reads causes a single
	 * reset, on the event thread.
	 */
	private synchronized void decrementRunnableCounter(final ModelChangeEventDispatcher modelChangeEventDispatcher)
	{
		mOpenRunnableCounter--;

		if (mOpenRunnableCounter == 0)
		{
			SwingUtilities.invokeLater(modelChangeEventDispatcher::dispatchReset);
		}
	}

	/**
	 * Gives an empty string after logging any failure, so the caller only needs to test isEmpty.
	 */
	private String readUrl(final URI uri)
	{
		try
		{
			return StreamUtil.readAllAsUTF8(uri.toURL().openStream());
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, "", e);
		}

		return "";
	}
}
