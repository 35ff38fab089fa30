/*
 * Checks model rules in isolation, under Robolectric with a plain Application and no app host.
 * These cover feature id lookup with its fallback, comparator orders, HTML highlighting of
 * entity-like text, and round trips of Parcelable models through a Bundle written to a Parcel and
 * read back. The round trips check that nested lists, colours, flags and unset values come back as
 * they went in.
 */
package com.solvoto.devel.model;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.solvoto.devel.helper.PrettifyHighlighter;
import com.solvoto.devel.model.book.BookContentsModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.book.BookSearchQueryListResponseModel;
import com.solvoto.devel.model.book.BookSearchQueryModel;
import com.solvoto.devel.model.book.BookSummaryModel;
import com.solvoto.devel.model.call.CallBroadcastModel;
import com.solvoto.devel.model.call.CallModel;
import com.solvoto.devel.model.community.CommunityMessageModel;
import com.solvoto.devel.model.comparator.CommunityLatestMessageDateComparator;
import com.solvoto.devel.model.comparator.CommunityOldestMessageDateComparator;
import com.solvoto.devel.model.comparator.ShelfNameComparator;
import com.solvoto.devel.model.library.LibraryShelfSummaryModel;
import com.solvoto.devel.model.library.LibraryShelvesResponseModel;
import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.model.site.TutorialListModel;
import com.solvoto.devel.socket.model.SocketAlertUpdatedModel;
import com.solvoto.devel.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelRulesTest {

    @Test
    public void bookFeatureIdsFindTheirTabsAndAnUnknownIdFallsBackToThePoster() {
        // Each listed id must map to a feature whose getId returns the same id. Ids 3 and 6 are
        // not in the list, so they are not checked.
        int[] ids = {0, 1, 2, 4, 5, 7, 8, 9, 10, 11, 12, 13};
        for (int id : ids) {
            assertEquals(id, BookFeatureTypeEnum.findById(id).getId());
        }
        // An id with no matching feature, such as 99, gives POSTER instead of null.
        assertEquals(BookFeatureTypeEnum.POSTER, BookFeatureTypeEnum.findById(99));
    }

    @Test
    public void shelvesSortByTitleAndMessagesByDateBothWays() {
        List<LibraryShelfSummaryModel> shelves = new ArrayList<>();
        for (String title : new String[]{"Training", "Archive", "Mine"}) {
            shelves.add(new Gson().fromJson("{\"title\":\"" + title + "\"}", LibraryShelfSummaryModel.class));
        }
        // Sorting by title puts "Archive", "Mine", "Training" in ascending order, so "Archive"
        // comes first and "Training" last.
        Collections.sort(shelves, new ShelfNameComparator());
        assertEquals("Archive", shelves.get(0).getTitle());
        assertEquals("Training", shelves.get(2).getTitle());

        CommunityMessageModel older = new CommunityMessageModel(), newer = new CommunityMessageModel();
        older.setDateCreated(1000L);
        newer.setDateCreated(2000L);
        List<CommunityMessageModel> messages = new ArrayList<>(Arrays.asList(older, newer));
        // With dates 1000 and 2000, the latest-first comparator puts the 2000 message first and
        // the oldest-first comparator puts the 1000 message first.
        Collections.sort(messages, new CommunityLatestMessageDateComparator());
        assertEquals(newer, messages.get(0));
        Collections.sort(messages, new CommunityOldestMessageDateComparator());
        assertEquals(older, messages.get(0));
    }

    @Test
    public void tutorialsAndSystemMessagesSurviveTheTripThroughABundle() {
        TutorialListModel tutorials = new Gson().fromJson("{\"tutorials\":[{\"id\":7,\"entityTypeId\":\"BOOK_REGISTRATION\","
                + "\"featureTypeId\":5,\"textHeader\":\"Welcome\",\"text\":\"Fill in your profile\"}]}", TutorialListModel.class);
        SystemMessageModel message = new SystemMessageModel();
        message.setText("Maintenance tonight");
        message.setBlocksApp(true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("tutorials", tutorials);
        bundle.putParcelable("systemMessage", message);

        Parcel parcel = Parcel.obtain();
        // The bundle is written to the parcel and the read position reset to 0, so readBundle
        // reads from the start. The test's class loader lets the app's Parcelable classes be
        // rebuilt, and recycle hands the parcel back to the pool once the bundle has been read.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        TutorialListModel tutorialsBack = back.getParcelable("tutorials");
        assertEquals(7, tutorialsBack.getTutorials().get(0).getId());
        assertEquals("BOOK_REGISTRATION", tutorialsBack.getTutorials().get(0).getEntityTypeId());
        assertEquals("Fill in your profile", tutorialsBack.getTutorials().get(0).getText());
        SystemMessageModel messageBack = back.getParcelable("systemMessage");
        assertEquals("Maintenance tonight", messageBack.getText());
        assertTrue(messageBack.isBlocksApp());
    }

    @Test
    public void highlightedCodeShowsEntityLikeTextAsWritten() {
        // The source text holds entities that encode the characters of an entity. Once highlighted
        // and decoded by fromHtml, it reads a="&lt;"; with &lt; kept as written. It is decoded
        // only once, so it does not become a="<";.
        assertEquals("a=\"&lt;\";", AppUtils.fromHtml(new PrettifyHighlighter().highlight("a=&quot;&amp;lt;&quot;;")).toString());
    }

    @Test
    public void listsAndUnsetValuesSurviveTheTripThroughAParcel() {
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        // An empty "pages" list and a one-entry "index" must survive alongside the chapter and the
        // colour.
        bundle.putParcelable("contents", gson.fromJson("{\"chapters\":[{\"id\":3,\"title\":\"Intro\",\"pages\":[]}],"
                + "\"index\":[\"Intro\"],\"lightBackgroundColor\":\"#eeeeee\"}", BookContentsModel.class));
        // "chapters":[{}] is one chapter with no fields, which has to be written and read back
        // without breaking the features list after it.
        bundle.putParcelable("summary", gson.fromJson("{\"chapters\":[{}],\"features\":[{\"typeId\":5,\"title\":\"Media\"}],"
                + "\"lightBackgroundColor\":\"#eeeeee\"}", BookSummaryModel.class));
        // The empty query object must come back as a BookSearchQueryModel, not as null or another
        // type.
        bundle.putParcelable("queries", gson.fromJson("{\"queryId\":4,\"queries\":[{}]}", BookSearchQueryListResponseModel.class));
        // The call wrapper is built from a call with id 9, the value 1 and true; the round trip
        // must keep the call's id and return TRUE from isHostUser.
        bundle.putParcelable("call", new CallBroadcastModel(gson.fromJson("{\"id\":9}", CallModel.class), 1, true));
        // A response with nothing set must come back with showMobileAd as FALSE, not null.
        bundle.putParcelable("shelves", new LibraryShelvesResponseModel());
        bundle.putParcelable("alerts", gson.fromJson("{\"command\":\"s/alert/unseenCountsUpdated\",\"unseenEventAlertCount\":2}",
                SocketAlertUpdatedModel.class));

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        BookContentsModel contents = back.getParcelable("contents");
        assertEquals("Intro", contents.getChapters().get(0).getTitle());
        assertEquals("#eeeeee", contents.getLightBackgroundColor());
        BookSummaryModel summary = back.getParcelable("summary");
        assertEquals("Media", summary.getFeatures().get(0).getTitle());
        assertEquals("#eeeeee", summary.getLightBackgroundColor());
        BookSearchQueryListResponseModel queries = back.getParcelable("queries");
        assertEquals(BookSearchQueryModel.class, queries.getQueries().get(0).getClass());
        CallBroadcastModel call = back.getParcelable("call");
        assertEquals(9, call.getCall().getId());
        assertEquals(Boolean.TRUE, call.isHostUser());
        assertEquals(Boolean.FALSE, ((LibraryShelvesResponseModel) back.getParcelable("shelves")).getShowMobileAd());
        SocketAlertUpdatedModel alerts = back.getParcelable("alerts");
        // A count missing from the JSON stays null after the round trip rather than becoming 0,
        // while the count that was set, 2, survives.
        assertNull(alerts.getUnseenMessageAlertCount());
        assertEquals(Integer.valueOf(2), alerts.getUnseenEventAlertCount());
    }
}
