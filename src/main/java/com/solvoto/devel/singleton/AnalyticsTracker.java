/*
 * Records user-activity metric events for a book and posts them through V3BookService. Each
 * request carries the book id and the session id read from DatabaseService. Most features come as
 * Init/Complete pairs. Init stores a RecordEventModel in the shared events map under the hash of
 * an EventQueueIdentifier built from entity id, feature and event. The matching Complete removes
 * that entry, finishes it and posts it alone. A few methods skip the map and post at once through
 * sendEvent, while drainQueue posts every still-pending event in one request and empties the map,
 * with every map access guarded by mutex and every network post made outside it.
 */
package com.solvoto.devel.singleton;

import android.content.Context;

import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.PostRecordEventRequest;
import com.solvoto.devel.model.book.MetricEntityTypeEnum;
import com.solvoto.devel.model.book.MetricEventEnum;
import com.solvoto.devel.model.book.MetricFeatureConstants;
import com.solvoto.devel.model.book.RecordEventModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One shared tracker is obtained through getInstance. A Complete finds its event only by
 * rebuilding the same identifier from the same entity id, feature and event as its Init, so
 * callers must pass matching ids to both. bookId is never part of a key: an Init made for one book
 * is closed by a Complete for another book, and the post goes out under the bookId given to the
 * Complete.
 */
public class AnalyticsTracker
{
	/**
	 * Tag passed to every LogUtils.i call in this class, taken from the simple class name.
	 */
	private static String LOG_TAG = AnalyticsTracker.class.getSimpleName();

	/**
	 * Minimum dwell time in milliseconds, checked only by the poster, announcements list, user
	 * profile, contacts list and live stream Complete methods. A view open for less than this is
	 * removed from the map but not posted. For example, 2,999 ms elapsed is discarded and 3,000 ms
	 * is sent.
	 */
	private static final int REMAIN_TIME_MS = 3000;

	/**
	 * Created by the first getInstance call and never reset afterwards, so the Context handed to
	 * that first call is the one every later request and session lookup uses.
	 */
	private static AnalyticsTracker instance = null;
	/**
	 * Used for two things: passed to DatabaseService to read the session id, and to
	 * V3BookService.getInstance for every post. It is held for as long as the tracker lives.
	 */
	private final Context context;

	/**
	 * Pending started events, keyed by EventQueueIdentifier.hashCode() rather than by the
	 * identifier object. There is at most one entry per key, so a second Init with the same entity
	 * id, feature and event replaces the first and restarts its clock. The field is
	 * package-visible, but every access in this class happens while holding mutex.
	 */
	HashMap<Integer, RecordEventModel> events = new HashMap<Integer, RecordEventModel>();

	/**
	 * Lock for events. Every Init, Complete and drainQueue block that reads or changes the map
	 * synchronizes on this object, and none of them post to the network while holding it.
	 */
	private Object mutex = new Object();

	/**
	 * Only stores the context. No session lookup or service setup happens until an event is
	 * posted.
	 */
	protected AnalyticsTracker(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the shared tracker and creates it on the first call. Once the instance exists, the
	 * context argument of later calls is ignored entirely.
	 */
	public static AnalyticsTracker getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new AnalyticsTracker(context);
		}
		return instance;
	}

	/**
	 * Sends every pending event in one request and empties the queue.
	 * 
	 * Video events set the end time duration to the currently playing video
	 * position
	 */
	public void drainQueue(int bookId, float videoPosition)
	{
		// Snapshot list filled under the lock. This lets the map be cleared inside the lock, while
		// the logging and the network post below run without holding mutex.
		List<RecordEventModel> evts = new ArrayList<RecordEventModel>();
		synchronized (mutex)
		{
			for (RecordEventModel event : events.values())
			{
				// Any pending MEDIA entity gets the given position as its end. That covers pending
				// video views, and also pending downloads, because the download Init methods tag
				// their events MEDIA as well. The null check skips events created with no entity
				// type, such as the poster, list and live stream views.
				if (event.getEntityType() != null && event.getEntityType().equals(MetricEntityTypeEnum.MEDIA))
				{
					event.setEndVideoPosition(videoPosition);
				}
				evts.add(event);
			}

			// Clearing in the same lock as the copy means another thread's Init or Complete sees
			// either the full queue or an empty one, never a half-drained map. A Complete arriving
			// after this finds no entry and sends nothing, so each drained event is posted once,
			// here.
			events.clear();
		}

		for (RecordEventModel event : evts)
		{
			// Logs -1 for events created without an entity type (poster, list and live stream
			// views); their entity id is never set on the model.
			int entityId = -1;
			if (event.getEntityType() != null)
			{
				entityId = event.getEntityId();
			}
			// Only video views log start and end positions. For these entries the end shown is the
			// drainQueue argument that was just applied above.
			if (event.getEvent() == MetricEventEnum.VIDEO_VIEW)
			{
				LogUtils.i(LOG_TAG, "DRAIN " + event.getFeatureString() +  " -> "  + event.getEvent().toString() + " event sending to network::   bookId (" + Integer.toString(bookId) + ") entityId(" + Integer.toString(entityId) + ")  vid_start = "
						+ Float.toString(event.getStartVideoPosition()) + " vid_end = " + Float.toString(event.getEndVideoPosition()));
			}
			else
			{
				LogUtils.i(LOG_TAG, "DRAIN " + event.getFeatureString() +  " -> "  + event.getEvent().toString() + " event sending to network::   bookId (" + Integer.toString(bookId) + ") entityId(" + Integer.toString(entityId) + ")");
			}
		}

		// The request is built and posted even when the queue was empty; it then carries an empty
		// event list.
		PostRecordEventRequest request = new PostRecordEventRequest();

		request.setBookId(bookId);

		request.setSessionId(DatabaseService.getSessionId(context));

		request.setEvents(evts);

		// No exception handling here, so anything thrown while posting reaches the caller after
		// the map has already been cleared.
		V3BookService.getInstance(context).postRecordEvent(request);
	}

	/**
	 * Starts the poster view with entity id 0 in its key and no entity type or entity id on the
	 * model. Only one poster view can be pending in the process at a time.
	 */
	public void posterViewInit(int bookId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, MetricFeatureConstants.POSTER, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize POSTER -> VIEW event   bookId (" + Integer.toString(bookId) + ")");

		synchronized (mutex)
		{
			// A pending poster view is discarded without being sent and replaced by a new one with
			// a fresh start time.
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			// This start time is the only value posterViewComplete reads back to measure how long
			// the poster stayed open.
			event.setTimestamp(DateTime.now().getMillis());
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}
	}

	/**
	 * Removes the pending poster view and sends it only if it stayed open at least REMAIN_TIME_MS.
	 * Without a prior Init it does nothing.
	 */
	public void posterViewComplete(int bookId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, MetricFeatureConstants.POSTER, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				// Read before the overwrite below, because the model has a single timestamp field
				// and the posted event carries the completion time, not the start.
				long oldTime = event.getTimestamp();
				long newTime = DateTime.now().getMillis();
				
				event.setTimestamp(newTime);

				// With Init at t=10,000 ms and Complete at t=12,500 ms, the difference is 2,500 <
				// 3,000, so the event is dropped. A Complete at t=13,000 ms gives 3,000, which is
				// sent. In both cases the entry is already gone from the map.
				if (newTime - oldTime < REMAIN_TIME_MS)
				{
					event = null;
				}		
			}
		}

		// Null here means either that no entry was pending or that the view was too short to
		// count.
		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending POSTER -> VIEW event complete   bookId (" + Integer.toString(bookId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			// Posted as a one-element list, on its own rather than in drainQueue's batch.
			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}

	}

	/**
	 * Keyed by pageId, so several pages can be pending at once, each with its own start time. The
	 * model is tagged BOOK_PAGE with pageId as its entity id.
	 */
	public void contentPageViewInit(int bookId, int pageId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(pageId, MetricFeatureConstants.CONTENT, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize CONTENT -> VIEW event   bookId (" + Integer.toString(bookId) + ") pageId(" + Integer.toString(pageId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(pageId);
			event.setEntityType(MetricEntityTypeEnum.BOOK_PAGE);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Unlike the poster view there is no minimum duration: any matching pending page view is sent,
	 * however short it was.
	 */
	public void contentPageViewComplete(int bookId, int pageId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(pageId, MetricFeatureConstants.CONTENT, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				// The completion time replaces the start time. Once this is sent, the start is
				// kept nowhere else.
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending CONTENT -> VIEW event complete   bookId (" + Integer.toString(bookId) + ") pageId(" + Integer.toString(pageId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Video events. The start position is kept until the matching complete call.
	 * 
	 * @param videoPosition position reported by the media player
	 */

	public void contentVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		// Keyed by mediaId with the CONTENT feature and VIDEO_VIEW. The same media playing under
		// another feature keeps a separate entry. The log divides the position by 1000 for display
		// only.
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.CONTENT, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize CONTENT -> VIDEO_VIEW event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			// Stored exactly as passed. The Complete method compares this value against its own
			// end position divided by 1000.
			event.setStartVideoPosition(videoPosition);
			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the CONTENT video view for mediaId, sets its end position and sends it. Elapsed
	 * wall-clock time is not checked, and the timestamp stays at the Init time because it is never
	 * overwritten here.
	 */
	public void contentVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.CONTENT, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				// The end is divided by 1000 before it is compared to the stored start. With start
				// 2.0 and videoPosition 1500, 1.5 < 2.0, so videoPosition becomes 2.0 × 1000 =
				// 2000 before it is stored as the end.
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				// Stored in the caller's units, or as the replaced value from the branch above; it
				// is not divided by 1000.
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			// Runs only when an entry was found; the logged positions are the values that go out
			// in the request.
			LogUtils.i(LOG_TAG, "Sending CONTENT -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") " + "mediaId(" + Integer.toString(mediaId) + ") " + "Start videoPosition = "
					+ Float.toString(event.getStartVideoPosition()) + " End videoPosition = " + Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Starts a CONTENT download keyed by mediaId and tagged MEDIA. Because of that tag, a
	 * drainQueue before the Complete also writes an end video position on it.
	 */
	public void contentFileDownloadInit(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.CONTENT, MetricEventEnum.DOWNLOAD);

		LogUtils.i(LOG_TAG, "Initialize CONTENT -> DOWNLOAD event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}
	}

	/**
	 * Sends the pending CONTENT download with the completion time as its timestamp. With no
	 * matching entry, nothing is logged or sent.
	 */
	public void contentFileDownloadComplete(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.CONTENT, MetricEventEnum.DOWNLOAD);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
			
				long newTime = DateTime.now().getMillis();
				// After this the event no longer records when the download started; only the
				// finish time is posted.
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending CONTENT -> DOWNLOAD event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * The announcements list view uses entity id 0 and no entity type, like the poster view, so
	 * only one list view can be pending at a time.
	 */
	public void announcementsListViewInit(int bookId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, MetricFeatureConstants.ANNOUNCEMENTS, MetricEventEnum.LIST_VIEW);

		LogUtils.i(LOG_TAG, "Initialize ANNOUNCEMENTS -> LIST_VIEW event   bookId (" + Integer.toString(bookId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Same dwell rule as posterViewComplete: a list view shorter than REMAIN_TIME_MS is removed
	 * but not posted.
	 */
	public void announcementsListViewComplete(int bookId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, MetricFeatureConstants.ANNOUNCEMENTS, MetricEventEnum.LIST_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long oldTime = event.getTimestamp();
				long newTime = DateTime.now().getMillis();
				
				event.setTimestamp(newTime);

				// Views shorter than REMAIN_TIME_MS are consumed silently here; nothing is logged
				// for them.
				if (newTime - oldTime < REMAIN_TIME_MS)
				{
					event = null;
				}		
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending ANNOUNCEMENTS -> LIST_VIEW event complete   bookId (" + Integer.toString(bookId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * ANNOUNCEMENTS video view. The key differs from the CONTENT video key only by feature, so the
	 * same mediaId can be pending under both without either replacing the other.
	 */
	public void announcementsVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.ANNOUNCEMENTS, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize ANNOUNCEMENTS -> VIDEO_VIEW event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Raises an end that is earlier than the start to the start value, then sends. The timestamp
	 * is left at the Init time and there is no minimum duration.
	 */
	public void announcementsVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.ANNOUNCEMENTS, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				// The end position goes out as passed or as replaced above.
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending ANNOUNCEMENTS -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Starts an ANNOUNCEMENTS download for mediaId, tagged MEDIA; a repeat Init for the same media
	 * restarts it.
	 */
	public void announcementsFileDownloadInit(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.ANNOUNCEMENTS, MetricEventEnum.DOWNLOAD);

		LogUtils.i(LOG_TAG, "Initialize ANNOUNCEMENTS -> DOWNLOAD event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Sends the pending ANNOUNCEMENTS download with the completion timestamp; no pending entry
	 * means nothing is sent.
	 */
	public void announcementsFileDownloadComplete(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.ANNOUNCEMENTS, MetricEventEnum.DOWNLOAD);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending ANNOUNCEMENTS -> DOWNLOAD event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Keyed by userId and tagged as a USER entity, so profiles of different users can be pending
	 * at the same time.
	 */
	public void userProfileViewInit(int bookId, int userId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(userId, MetricFeatureConstants.USER_PROFILE, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize USER_PROFILE -> VIEW event   bookId (" + Integer.toString(bookId) + ")   userId (" + Integer.toString(userId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityType(MetricEntityTypeEnum.USER);
			event.setEntityId(userId);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}
	}

	/**
	 * Applies the REMAIN_TIME_MS check: a profile closed within 3,000 ms of its Init is removed
	 * and dropped.
	 */
	public void userProfileViewComplete(int bookId, int userId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(userId, MetricFeatureConstants.USER_PROFILE, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long oldTime = event.getTimestamp();
				long newTime = DateTime.now().getMillis();
				
				event.setTimestamp(newTime);

				// Same comparison as the poster view. Both times are milliseconds from
				// DateTime.now().
				if (newTime - oldTime < REMAIN_TIME_MS)
				{
					event = null;
				}		
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending USER_PROFILE -> VIEW event complete   bookId (" + Integer.toString(bookId) + ")   userId (" + Integer.toString(userId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * The contacts list view has entity id 0 and no entity type, so it is a single process-wide
	 * pending entry, like the announcements list view.
	 */
	public void contactsListViewInit(int bookId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, MetricFeatureConstants.CONTACTS, MetricEventEnum.LIST_VIEW);

		LogUtils.i(LOG_TAG, "Initialize CONTACTS -> LIST_VIEW event   bookId (" + Integer.toString(bookId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Drops list views shorter than REMAIN_TIME_MS; longer ones are posted with the completion
	 * time.
	 */
	public void contactsListViewComplete(int bookId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, MetricFeatureConstants.CONTACTS, MetricEventEnum.LIST_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long oldTime = event.getTimestamp();
				long newTime = DateTime.now().getMillis();
				
				event.setTimestamp(newTime);

				if (newTime - oldTime < REMAIN_TIME_MS)
				{
					event = null;
				}
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending CONTACTS -> LIST_VIEW event complete   bookId (" + Integer.toString(bookId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * The key uses 0 instead of userId, so at most one contact view is pending: an Init for a
	 * second user replaces the first. userId goes only onto the model, as a USER entity.
	 */
	public void contactViewInit(int bookId, int userId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, MetricFeatureConstants.CONTACTS, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize CONTACTS -> VIEW event   bookId (" + Integer.toString(bookId) + ")    userId(" + Integer.toString(userId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());
			event.setEntityType(MetricEntityTypeEnum.USER);
			event.setEntityId(userId);

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Matches the pending contact view whatever userId is passed; userId here is used only in the
	 * log. There is no minimum duration.
	 */
	public void contactViewComplete(int bookId, int userId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, MetricFeatureConstants.CONTACTS, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending CONTACTS -> VIEW event complete   bookId (" + Integer.toString(bookId) + ")    userId(" + Integer.toString(userId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * CONTACTS video view keyed by mediaId. Unlike contactViewInit, the media id is part of the
	 * key, so several contact videos can be pending at once.
	 */
	public void contactVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.CONTACTS, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize CONTACTS (DM) -> VIDEO_VIEW event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the CONTACTS video view, clamping an end before the start, and sends it with its Init
	 * timestamp.
	 */
	public void contactVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.CONTACTS, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				// Same divide-by-1000 comparison and clamp as the other video Complete methods.
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending CONTACTS (DM) -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Starts a CONTACTS download for mediaId, tagged MEDIA, replacing any pending one for the same
	 * media.
	 */
	public void contactFileDownloadInit(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.CONTACTS, MetricEventEnum.DOWNLOAD);

		LogUtils.i(LOG_TAG, "Initialize CONTACTS (DM) -> DOWNLOAD event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending CONTACTS download with the completion time; without a matching Init it
	 * does nothing.
	 */
	public void contactFileDownloadComplete(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.CONTACTS, MetricEventEnum.DOWNLOAD);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending CONTACTS (DM) -> DOWNLOAD event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Posted immediately through sendEvent with no pending entry, so drainQueue never includes it.
	 * The question is the entity, tagged ASSESSMENT_QUESTION.
	 */
	public void assessmentQuestionView(int bookId, int questionId)
	{
		LogUtils.i(LOG_TAG, "Sending ASSESSMENT -> VIEW event complete bookId (" + Integer.toString(bookId) + ") questionId(" + Integer.toString(questionId) + ")");

		RecordEventModel event = new RecordEventModel();
		event.setTimestamp(DateTime.now().getMillis());
		event.setEntityId(questionId);
		event.setEntityType(MetricEntityTypeEnum.ASSESSMENT_QUESTION);
		event.setEvent(MetricEventEnum.VIEW);
		event.setFeatureTypeId(MetricFeatureConstants.ASSESSMENT);

		sendEvent(bookId, event);
	}

	/**
	 * Report view under ASSESSMENT with the user as its entity. It is sent at once and not queued.
	 */
	public void assessmentSummaryView(int bookId, int userId)
	{
		LogUtils.i(LOG_TAG, "Sending ASSESSMENT -> REPORT_VIEW event bookId (" + Integer.toString(bookId) + ") userId(" + Integer.toString(userId) + ")");

		RecordEventModel event = new RecordEventModel();
		event.setTimestamp(DateTime.now().getMillis());
		event.setEntityId(userId);
		event.setEntityType(MetricEntityTypeEnum.USER);
		event.setEvent(MetricEventEnum.REPORT_VIEW);
		event.setFeatureTypeId(MetricFeatureConstants.ASSESSMENT);

		sendEvent(bookId, event);
	}

	/**
	 * Immediate ASSESSMENT download event for mediaId, tagged MEDIA. There is no Init/Complete
	 * pair for assessment downloads.
	 */
	public void assessmentFileDownload(int bookId, int mediaId)
	{
		LogUtils.i(LOG_TAG, "Sending ASSESSMENT -> DOWNLOAD event bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		RecordEventModel event = new RecordEventModel();
		event.setTimestamp(DateTime.now().getMillis());
		event.setEntityId(mediaId);
		event.setEntityType(MetricEntityTypeEnum.MEDIA);
		event.setEvent(MetricEventEnum.DOWNLOAD);
		event.setFeatureTypeId(MetricFeatureConstants.ASSESSMENT);

		sendEvent(bookId, event);
	}

	/**
	 * ASSESSMENT video views, unlike other assessment events, go through the pending map so that
	 * start and end positions can be paired.
	 */
	public void assessmentVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.ASSESSMENT, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize ASSESSMENT -> VIDEO_VIEW event bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the ASSESSMENT video view. The request is built inline with the same fields as
	 * sendEvent.
	 */
	public void assessmentVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.ASSESSMENT, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				// An end earlier than the start, after dividing by 1000, is raised to the stored
				// start times 1000.
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending ASSESSMENT -> VIDEO_VIEW event complete bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();
			request.setBookId(bookId);
			request.setSessionId(DatabaseService.getSessionId(context));
			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Uses the COLLABORATE feature with a COMMUNITY_TOPIC entity keyed by topicId, so separate
	 * topics can be pending together.
	 */
	public void communityTopicViewInit(int bookId, int topicId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(topicId, MetricFeatureConstants.COLLABORATE, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize COMMUNITY -> VIEW event   bookId (" + Integer.toString(bookId) + ") topicId(" + Integer.toString(topicId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(topicId);
			event.setEntityType(MetricEntityTypeEnum.COMMUNITY_TOPIC);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending topic view with the completion time and no minimum duration.
	 */
	public void communityTopicViewComplete(int bookId, int topicId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(topicId, MetricFeatureConstants.COLLABORATE, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending COMMUNITY -> VIEW event complete   bookId (" + Integer.toString(bookId) + ") topicId(" + Integer.toString(topicId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * COLLABORATE video view keyed by mediaId. It stores the raw start position, as the other
	 * video Init methods do.
	 */
	public void communityVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.COLLABORATE, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize COMMUNITY -> VIDEO_VIEW event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the COLLABORATE video view, clamps the end against the start and posts it with the
	 * Init timestamp.
	 */
	public void communityVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.COLLABORATE, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending COMMUNITY -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Starts a COLLABORATE download for mediaId tagged MEDIA; a drainQueue before the Complete
	 * sends it with an end video position set.
	 */
	public void communityFileDownloadInit(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.COLLABORATE, MetricEventEnum.DOWNLOAD);

		LogUtils.i(LOG_TAG, "Initialize COMMUNITY -> DOWNLOAD event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending COLLABORATE download with its completion timestamp.
	 */
	public void communityFileDownloadComplete(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.COLLABORATE, MetricEventEnum.DOWNLOAD);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending COMMUNITY -> DOWNLOAD event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * SURVEY question view keyed by questionId and tagged SURVEY_QUESTION.
	 */
	public void surveyQuestionViewInit(int bookId, int questionId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(questionId, MetricFeatureConstants.SURVEY, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize SURVEY -> VIEW event   bookId (" + Integer.toString(bookId) + ") questionId(" + Integer.toString(questionId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(questionId);
			event.setEntityType(MetricEntityTypeEnum.SURVEY_QUESTION);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending survey question view; any duration is accepted.
	 */
	public void surveyQuestionViewComplete(int bookId, int questionId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(questionId, MetricFeatureConstants.SURVEY, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending SURVEY -> VIEW event complete   bookId (" + Integer.toString(bookId) + ") questionId(" + Integer.toString(questionId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Shares the SURVEY feature and REPORT_VIEW event with surveyResultForQuestionViewInit. The
	 * two keys differ only by entity id, so a surveyId equal to a pending questionId gives the
	 * same key, and one Init replaces the other's entry.
	 */
	public void surveyResultForAggregateViewInit(int bookId, int surveyId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(surveyId, MetricFeatureConstants.SURVEY, MetricEventEnum.REPORT_VIEW);

		LogUtils.i(LOG_TAG, "Initialize SURVEY -> REPORT_VIEW event   bookId (" + Integer.toString(bookId) + ") surveyId(" + Integer.toString(surveyId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(surveyId);
			event.setEntityType(MetricEntityTypeEnum.SURVEY);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Because the key holds no entity type, this also finds an entry started by
	 * surveyResultForQuestionViewInit with the same id, and posts it as that entry's type.
	 */
	public void surveyResultForAggregateViewComplete(int bookId, int surveyId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(surveyId, MetricFeatureConstants.SURVEY, MetricEventEnum.REPORT_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending SURVEY -> REPORT_VIEW event copmlete   bookId (" + Integer.toString(bookId) + ") surveyId(" + Integer.toString(surveyId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Question-level report view. Its model is tagged SURVEY_QUESTION, while the aggregate report
	 * is tagged SURVEY, but both go into the same key space.
	 */
	public void surveyResultForQuestionViewInit(int bookId, int questionId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(questionId, MetricFeatureConstants.SURVEY, MetricEventEnum.REPORT_VIEW);

		LogUtils.i(LOG_TAG, "Initialize SURVEY -> REPORT_VIEW event   bookId (" + Integer.toString(bookId) + ") questionId(" + Integer.toString(questionId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(questionId);
			event.setEntityType(MetricEntityTypeEnum.SURVEY_QUESTION);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending question report view with the completion time; no entry means no post.
	 */
	public void surveyResultForQuestionViewComplete(int bookId, int questionId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(questionId, MetricFeatureConstants.SURVEY, MetricEventEnum.REPORT_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending SURVEY -> REPORT_VIEW event complete   bookId (" + Integer.toString(bookId) + ") questionId(" + Integer.toString(questionId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * SURVEY video view keyed by mediaId with the raw start position stored.
	 */
	public void surveyVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.SURVEY, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initializing SURVEY -> VIDEO_VIEW event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the SURVEY video view; the end is clamped to the start when it falls earlier.
	 */
	public void surveyVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.SURVEY, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending SURVEY -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Starts a SURVEY download for mediaId, tagged MEDIA.
	 */
	public void surveyFileDownloadInit(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.SURVEY, MetricEventEnum.DOWNLOAD);

		LogUtils.i(LOG_TAG, "Initialize SURVEY -> DOWNLOAD event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending SURVEY download, stamped with the completion time.
	 */
	public void surveyFileDownloadComplete(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.SURVEY, MetricEventEnum.DOWNLOAD);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending SURVEY -> DOWNLOAD event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * TUTORIAL view keyed by tutorialId with a TUTORIAL entity type.
	 */
	public void tutorialViewInit(int bookId, int tutorialId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(tutorialId, MetricFeatureConstants.TUTORIAL, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize TUTORIAL -> VIEW event   bookId (" + Integer.toString(bookId) + ") tutorialId(" + Integer.toString(tutorialId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(tutorialId);
			event.setEntityType(MetricEntityTypeEnum.TUTORIAL);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending tutorial view with no minimum duration.
	 */
	public void tutorialViewComplete(int bookId, int tutorialId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(tutorialId, MetricFeatureConstants.TUTORIAL, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending TUTORIAL -> VIEW event complete   bookId (" + Integer.toString(bookId) + ") tutorialId(" + Integer.toString(tutorialId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * TUTORIAL video view keyed by mediaId; it replaces any pending TUTORIAL video for the same
	 * media.
	 */
	public void tutorialVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.TUTORIAL, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize TUTORIAL -> VIDEO_VIEW event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the TUTORIAL video view with the usual end-before-start clamp and the Init timestamp
	 * kept.
	 */
	public void tutorialVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.TUTORIAL, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending TUTORIAL -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * FORUM feature, but the same COMMUNITY_TOPIC entity type as the community and support topic
	 * views. The feature in the key keeps the three apart.
	 */
	public void forumTopicViewInit(int bookId, int topicId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(topicId, MetricFeatureConstants.FORUM, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize FORUM -> VIEW event   bookId (" + Integer.toString(bookId) + ") topicId(" + Integer.toString(topicId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(topicId);
			event.setEntityType(MetricEntityTypeEnum.COMMUNITY_TOPIC);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending forum topic view with the completion timestamp.
	 */
	public void forumTopicViewComplete(int bookId, int topicId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(topicId, MetricFeatureConstants.FORUM, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending FORUM -> VIEW event complete   bookId (" + Integer.toString(bookId) + ") topicId(" + Integer.toString(topicId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * FORUM video view keyed by mediaId, storing the start position as passed.
	 */
	public void forumVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.FORUM, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize FORUM -> VIDEO_VIEW event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the FORUM video view; the end position is clamped and posted unchanged in units.
	 */
	public void forumVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.FORUM, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending FORUM -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Starts a FORUM download for mediaId tagged MEDIA.
	 */
	public void forumFileDownloadInit(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.FORUM, MetricEventEnum.DOWNLOAD);

		LogUtils.i(LOG_TAG, "Initialize FORUM -> DOWNLOAD event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending FORUM download; nothing happens without a prior Init for the same media.
	 */
	public void forumFileDownloadComplete(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.FORUM, MetricEventEnum.DOWNLOAD);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending FORUM -> DOWNLOAD event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * SUPPORT topic view keyed by topicId with a COMMUNITY_TOPIC entity, distinguished from forum
	 * and community topics only by feature.
	 */
	public void supportTopicViewInit(int bookId, int topicId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(topicId, MetricFeatureConstants.SUPPORT, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize SUPPORT -> VIEW event   bookId (" + Integer.toString(bookId) + ") topicId(" + Integer.toString(topicId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(topicId);
			event.setEntityType(MetricEntityTypeEnum.COMMUNITY_TOPIC);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending support topic view with the completion time.
	 */
	public void supportTopicViewComplete(int bookId, int topicId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(topicId, MetricFeatureConstants.SUPPORT, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending SUPPORT -> VIEW event complete   bookId (" + Integer.toString(bookId) + ") topicId(" + Integer.toString(topicId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * SUPPORT video view keyed by mediaId.
	 */
	public void supportVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.SUPPORT, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize SUPPORT -> VIDEO_VIEW event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the SUPPORT video view, clamping an early end to the start, and keeps the Init
	 * timestamp.
	 */
	public void supportVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.SUPPORT, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending SUPPORT -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Starts a SUPPORT download for mediaId tagged MEDIA.
	 */
	public void supportFileDownloadInit(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.SUPPORT, MetricEventEnum.DOWNLOAD);

		LogUtils.i(LOG_TAG, "Initialize SUPPORT -> DOWNLOAD event   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Posts the pending SUPPORT download, stamped when it completes.
	 */
	public void supportFileDownloadComplete(int bookId, int mediaId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.SUPPORT, MetricEventEnum.DOWNLOAD);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long newTime = DateTime.now().getMillis();
				event.setTimestamp(newTime);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending SUPPORT -> DOWNLOAD event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * The feature id is the literal 12 rather than a MetricFeatureConstants entry. The Init and
	 * Complete must keep the same literal to rebuild the same key, and the model gets no entity
	 * type or id.
	 */
	public void liveStreamViewInit(int bookId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, 12, MetricEventEnum.VIEW);

		LogUtils.i(LOG_TAG, "Initialize LIVE_STREAM -> VIEW event   bookId (" + Integer.toString(bookId) + ")");

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();
			event.setTimestamp(DateTime.now().getMillis());
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Applies the REMAIN_TIME_MS dwell check like the poster view. Short live stream views are
	 * removed without a post.
	 */
	public void liveStreamViewComplete(int bookId)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(0, 12, MetricEventEnum.VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				long oldTime = event.getTimestamp();
				long newTime = DateTime.now().getMillis();
				
				event.setTimestamp(newTime);

				// For example, 1,200 ms elapsed is dropped and 4,000 ms is posted.
				if (newTime - oldTime < REMAIN_TIME_MS)
				{
					event = null;
				}
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending LIVE_STREAM -> VIEW event complete   bookId (" + Integer.toString(bookId) + ")");

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Immediate STORAGE list view with no entity type or id; it is never queued.
	 */
	public void storageView(int bookId)
	{
		LogUtils.i(LOG_TAG, "Sending STORAGE -> LIST_VIEW event bookId (" + Integer.toString(bookId) + ")");

		RecordEventModel event = new RecordEventModel();
		event.setTimestamp(DateTime.now().getMillis());
		event.setEvent(MetricEventEnum.LIST_VIEW);
		event.setFeatureTypeId(MetricFeatureConstants.STORAGE);

		sendEvent(bookId, event);
	}

	/**
	 * Immediate STORAGE item view with itemId as a STORAGE_ITEM entity.
	 */
	public void storageItemView(int bookId, int itemId)
	{
		LogUtils.i(LOG_TAG, "Sending STORAGE -> VIEW event bookId (" + Integer.toString(bookId) + ") itemId(" + Integer.toString(itemId) + ")");

		RecordEventModel event = new RecordEventModel();
		event.setTimestamp(DateTime.now().getMillis());
		event.setEntityId(itemId);
		event.setEntityType(MetricEntityTypeEnum.STORAGE_ITEM);
		event.setEvent(MetricEventEnum.VIEW);
		event.setFeatureTypeId(MetricFeatureConstants.STORAGE);

		sendEvent(bookId, event);
	}

	/**
	 * Immediate STORAGE download for mediaId tagged MEDIA, unlike the queued download pairs of
	 * other features.
	 */
	public void storageItemFileDownload(int bookId, int mediaId)
	{
		LogUtils.i(LOG_TAG, "Sending STORAGE -> DOWNLOAD event bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ")");

		RecordEventModel event = new RecordEventModel();
		event.setTimestamp(DateTime.now().getMillis());
		event.setEntityId(mediaId);
		event.setEntityType(MetricEntityTypeEnum.MEDIA);
		event.setEvent(MetricEventEnum.DOWNLOAD);
		event.setFeatureTypeId(MetricFeatureConstants.STORAGE);

		sendEvent(bookId, event);
	}

	/**
	 * Immediate INSERT_FROM_STORAGE event for itemId under STORAGE.
	 */
	public void storageInsertItem(int bookId, int itemId)
	{
		LogUtils.i(LOG_TAG, "Sending STORAGE -> INSERT_FROM_STORAGE event bookId (" + Integer.toString(bookId) + ") itemId(" + Integer.toString(itemId) + ")");

		RecordEventModel event = new RecordEventModel();
		event.setTimestamp(DateTime.now().getMillis());
		event.setEntityId(itemId);
		event.setEntityType(MetricEntityTypeEnum.STORAGE_ITEM);
		event.setEvent(MetricEventEnum.INSERT_FROM_STORAGE);
		event.setFeatureTypeId(MetricFeatureConstants.STORAGE);

		sendEvent(bookId, event);
	}

	/**
	 * STORAGE video views use the pending map even though the other storage events are immediate,
	 * so that an end position can be attached.
	 */
	public void storageItemVideoViewEventInit(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.STORAGE, MetricEventEnum.VIDEO_VIEW);

		LogUtils.i(LOG_TAG, "Initialize STORAGE -> VIDEO_VIEW event initialize   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
				+ Float.toString(videoPosition / 1000));

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				events.remove(Integer.valueOf(qId.hashCode()));
			}

			RecordEventModel event = new RecordEventModel();

			event.setTimestamp(DateTime.now().getMillis());
			event.setStartVideoPosition(videoPosition);

			event.setEntityId(mediaId);
			event.setEntityType(MetricEntityTypeEnum.MEDIA);
			event.setEvent(qId.getEvent());
			event.setFeatureTypeId(qId.getFeature());

			events.put(qId.hashCode(), event);
		}

	}

	/**
	 * Closes the STORAGE video view, clamps the end against the start and posts it with the Init
	 * timestamp.
	 */
	public void storageItemVideoViewEventComplete(int bookId, int mediaId, float videoPosition)
	{
		EventQueueIdentifier qId = new EventQueueIdentifier(mediaId, MetricFeatureConstants.STORAGE, MetricEventEnum.VIDEO_VIEW);
		RecordEventModel event = null;

		synchronized (mutex)
		{
			if (events.containsKey(qId.hashCode()))
			{
				event = events.remove(Integer.valueOf(qId.hashCode()));
				
				if (videoPosition / 1000 < event.getStartVideoPosition())
				{					
					LogUtils.i(LOG_TAG, "MEDIA_PLAYER START/END TIME ERROR end (" + Float.toString(videoPosition / 1000) + ") < start (" + Float.toString(event.getStartVideoPosition()) + ")");
					videoPosition = event.getStartVideoPosition() * 1000;					
				}
				event.setEndVideoPosition(videoPosition);
			}
		}

		if (event != null)
		{
			LogUtils.i(LOG_TAG, "Sending STORAGE -> VIDEO_VIEW event complete   bookId (" + Integer.toString(bookId) + ") mediaId(" + Integer.toString(mediaId) + ") videoPosition = "
					+ Float.toString(event.getEndVideoPosition()));

			PostRecordEventRequest request = new PostRecordEventRequest();

			request.setBookId(bookId);

			request.setSessionId(DatabaseService.getSessionId(context));

			request.setEvents(Collections.singletonList(event));

			V3BookService.getInstance(context).postRecordEvent(request);
		}
	}

	/**
	 * Single-event post used by the methods that record without a pending entry. The request has
	 * the same shape the Complete methods build inline: book id, session id and a one-element
	 * event list.
	 */
	private void sendEvent(int bookId, RecordEventModel model)
	{
		PostRecordEventRequest request = new PostRecordEventRequest();
		request.setBookId(bookId);
		request.setSessionId(DatabaseService.getSessionId(context));
		request.setEvents(Collections.singletonList(model));

		V3BookService.getInstance(context).postRecordEvent(request);
	}

	/**
	 * Identity of a pending event. Only its hashCode reaches the map; equals is not overridden,
	 * and entityId has no getter. It is declared as an inner class, so each instance belongs to
	 * the tracker that creates it.
	 */
	public class EventQueueIdentifier
	{
		private int entityId;
		private int feature;
		private MetricEventEnum event;

		public EventQueueIdentifier(int entityId, int feature, MetricEventEnum event)
		{
			this.entityId = entityId;
			this.feature = feature;
			this.event = event;
		}

		/**
		 * Read by the Init methods to copy the feature onto the model, so the posted feature
		 * always equals the one in the key.
		 */
		public int getFeature()
		{
			return feature;
		}

		/**
		 * Read by the Init methods to set the model's event, keeping it equal to the key's event.
		 */
		public MetricEventEnum getEvent()
		{
			return event;
		}

		/**
		 * Builds the map key with the 17/31 scheme. For entityId 5: 17 × 31 + 5 = 532, 532 × 31 =
		 * 16492, then (16492 + feature) × 31 + event.getId(). The arithmetic wraps on int
		 * overflow. Since the map holds only this integer, two identifiers that produce the same
		 * value share one slot.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 17;
			result = result * prime + entityId;
			result = result * prime + feature;
			result = result * prime + event.getId();
			return result;
		}
	}
}
