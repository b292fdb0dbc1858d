/*
 * Probes the server behind each link tile on a thread pool and stores a ServerInfo on the tile. A
 * job resolves the tile's base URI and sends one GET to classify the login type. It then reads a
 * versions page as JSON for the release year and the hotfix date. A missing host or a failed GET
 * gives ServerInfo.serverNotReachable() instead. A counter of open jobs, changed only under the
 * instance lock, queues a model reset on the event thread whenever it drops back to zero.
 */
package ch.abacus.abaclient.clientmanager.serverinfos;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.tile.observer.ModelChangeEventDispatcher;
import ch.abacus.abaclient.lib.URIHelper;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.abaclient.lib.tree.ServerInfo;
import ch.abacus.java.StreamUtil;
import ch.abacus.java.Version;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ServerInfoService
{
	final ExecutorService mExecutorService;

	private static final int TIMEOUT_REQEUSTS = 2000;

	/**
	 * Submitted jobs not yet finished; only the synchronized increment and decrement methods touch
	 * it.
	 */
	private int mOpenRunnableCounter;

	private static final Logger LOG = Logger.getLogger(ServerInfoService.class.getSimpleName());

	public ServerInfoService()
	{
		int cores = Runtime.getRuntime().availableProcessors();
		// One processor is left free above two: 8 processors give 7 threads, while 1 or 2
		// processors give 1 or 2 threads.
		cores = cores > 2 ? (cores - 1) : cores;
		mExecutorService = Executors.newFixedThreadPool(cores);

		mOpenRunnableCounter = 0;
	}

	public void addLinkFile(final LinkTileData linkTileData, final ModelChangeEventDispatcher modelChangeEventDispatcher)
	{
		// Counted on the caller's thread before submitting, so the count already includes this job
		// when it starts on the pool.
		incrementRunnableCounter();
		mExecutorService.submit(() -> {
			final URI baseURL = URIHelper.getBaseURI(linkTileData.URI());

			// Each of the three exits of this job, here, after a failed GET and at the end, sets
			// the tile's info and then decrements the counter once.
			if (baseURL == null || baseURL.getHost() == null)
			{
				updateLinkFile(linkTileData, ServerInfo.serverNotReachable());
				decrementRunnableCounter(modelChangeEventDispatcher);
				return;
			}

			if (baseURL.getScheme().toLowerCase().contains("https")) //$NON-NLS-1$
			{
				// For https bases, the global manager's trust setting for this URI is applied
				// before the request is sent.
				GlobalAbaClientManager.getInstance().setTrustManagerAccordingHandler(baseURL, false);
			}

			final int responseCode = runGetRequest(URIHelper.refactorURIForClient(baseURL));
			// -1 is runGetRequest's marker for any failure to open, configure or send the request,
			// timeouts included.
			if (responseCode == -1)
			{
				updateLinkFile(linkTileData, ServerInfo.serverNotReachable());
				decrementRunnableCounter(modelChangeEventDispatcher);
				return;
			}

			// Redirects are not followed, so a 302 arrives as such. A 200 or 302 yields the link
			// login type, and any other status, such as 301 or 404, yields the JNLP type.
			ServerInfo.ServerLoginResultType loginResultType = responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP ? ServerInfo.ServerLoginResultType.LoginResultTypeLink : ServerInfo.ServerLoginResultType.LoginResultTypeJnlp;

			final URI versionsURI = URIHelper.createVersionsURL(baseURL);
			Version serverVersion = null;
			LocalDate patchDate = null;
			if (versionsURI != null)
			{
				// An empty string means the read failed or returned nothing, and a body that is no JSON
				// object is logged; the tile then gets no version and no patch date.
				final String jsonString = readUrl(versionsURI);
				if (!jsonString.isEmpty())
				{
					try
					{
						final JsonElement element = JsonParser.parseString(jsonString);
						final JsonObject obj = element.getAsJsonObject();
						final Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
						// Keys other than year and hotfix are ignored.
						for (Map.Entry<String, JsonElement> entry : entries)
						{
							if (entry.getKey().equals("year"))
							{
								final String yearString = entry.getValue().getAsString();
								serverVersion = Version.parse(yearString);
							}
							else if (entry.getKey().equals("hotfix"))
							{
								try
								{
									final String hotfixString = entry.getValue().getAsString();
									// The date is the text before the first space of the hotfix value, or the
									// whole value without a space, read as dd.MM.yyyy; an unparsable date leaves
									// patchDate null.
									final String dateString = hotfixString.split(" ", 2)[0];
									patchDate = LocalDate.parse(dateString, DateTimeFormatter.ofPattern("dd.MM.yyyy")); //$NON-NLS-1$
								}
								catch (DateTimeParseException e)
								{
									// Do nothing, the patch date stays null
								}
							}
						}
					}
					catch (RuntimeException e)
					{
						// Logging instead of rethrowing lets the job reach the update and
						// decrement below. Any value parsed before the exception is kept.
						LOG.log(Level.SEVERE, "", e);
					}
				}
			}

			// The tile is updated on the pool thread, before the decrement that may queue the
			// reset.
			updateLinkFile(linkTileData, new ServerInfo(loginResultType, serverVersion, patchDate));
			decrementRunnableCounter(modelChangeEventDispatcher);
		});
	}

	private void updateLinkFile(LinkTileData linkTileData, final ServerInfo serverInfo)
	{
		linkTileData.setServerInfo(serverInfo);
	}

	/**
	 * Returns the HTTP status of one GET, or -1 on failure. Connect and read each time out after
	 * TIMEOUT_REQEUSTS, which is 2000 ms, and the connection is disconnected once the status is
	 * read.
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
	 * The reset fires only when the last open job finishes, so a batch of probes causes a single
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
	 * Returns the whole body as UTF-8 text, or an empty string after logging any exception, so
	 * callers test for emptiness instead of catching.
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
