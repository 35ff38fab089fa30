/*
 * Robolectric tests of the home screen's store page. Each test adds a new reader with a given
 * shelf to the stub server and opens the store through openStore, then uses Ui's taps and text
 * reads. Purchases are checked on screen and also by counting the server's purchase rows with
 * purchases. Billing's paid flag is static state: the buying test turns it on partway through, and
 * unpaid turns it off again.
 */
package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.billing.Billing;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.store.StoreDetailsActivity;
import com.solvoto.devel.fragment.LibraryFragment;
import com.solvoto.devel.fragment.StoreFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StoreTest extends AppTest {

    @After
    public void unpaid() {
        // Runs after every test, whether it passed or failed, so a paid flag left on by one test
        // never lets a purchase go through in the next.
        Billing.setPaid(false);
    }

    private HomePagingActivity openStore(String email) {
        // The password must match the one newReader stores for every reader.
        HomePagingActivity home = signIn(email, "secret123");
        // The store marks what the library holds: the library is in first.
        host.until(() -> Ui.text(Ui.page(home, LibraryFragment.class)).contains("Field Guide"), 10000);
        Ui.tap(home, "Store");
        host.until(() -> Ui.text(Ui.page(home, StoreFragment.class)).contains("Advanced Wiring"), 10000);
        return home;
    }

    private static int purchases(int bookId, String email) {
        int userId = Ui.user(email).get("id").getAsInt(), n = 0;
        // Holds the server's lock while walking its data, as Ui does for users. No matching row
        // gives 0; two rows give 2.
        synchronized (AppHost.server) {
            for (JsonElement e : stubserver.StubServer.arr(AppHost.server.data(), "purchases")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("userId").getAsInt() == userId && p.get("bookId").getAsInt() == bookId) n++;
            }
        }
        return n;
    }

    @Test
    public void theStoreListsBooksForSaleByCategoryAndOpensThem() {
        // The shelf Mine holds books 1 and 3. Advanced Wiring is book 3, as the last assert shows,
        // so an Owned mark is expected.
        String email = Ui.newReader("browser", new Object[]{"Mine", 1, 3});
        HomePagingActivity home = openStore(email);
        String screen = Ui.text(Ui.page(home, StoreFragment.class));
        assertTrue(screen, screen.contains("Management") && screen.contains("Trades") && screen.contains("Site Leadership"));
        assertTrue(screen, screen.contains("Owned"));

        // Site Leadership is book 4, as the buying test shows, and it is not on this shelf. It
        // therefore opens the store details with a Buy button, while the owned Advanced Wiring
        // opens the book itself.
        Ui.tap(Ui.page(home, StoreFragment.class), "Site Leadership");
        StoreDetailsActivity details = host.waitFor(StoreDetailsActivity.class);
        host.until(() -> Ui.screen(details).contains("Running a crew well."), 5000);
        assertTrue(details.findViewById(R.id.buy_button).isShown());
        details.onBackPressed();
        host.waitFor(HomePagingActivity.class);

        Ui.tap(Ui.page(home, StoreFragment.class), "Advanced Wiring");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        assertEquals(3, book.getIntent().getIntExtra("bookId", 0));
    }

    @Test
    public void buyingABookAddsItToTheLibraryOnlyWhenPaid() {
        String email = Ui.newReader("buyer", new Object[]{"Mine", 1});
        HomePagingActivity home = openStore(email);
        Ui.tap(Ui.page(home, StoreFragment.class), "Site Leadership");
        StoreDetailsActivity details = host.waitFor(StoreDetailsActivity.class);
        host.until(() -> details.findViewById(R.id.buy_button).isShown(), 5000);

        Ui.tap(details, "Buy");
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertTrue(Ui.text(ShadowDialog.getLatestDialog()).contains(details.getString(R.string.store_not_purchased)));
        // With the paid flag off the buy fails: a dialog explains this and the server records no
        // purchase of book 4.
        assertEquals(0, purchases(4, email));
        ShadowDialog.getLatestDialog().dismiss();

        // With the paid flag on, the same Buy tap succeeds and closes the details screen back to
        // home.
        Billing.setPaid(true);
        Ui.tap(details, "Buy");
        host.waitFor(HomePagingActivity.class);
        assertEquals(details.getString(R.string.store_purchase_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, purchases(4, email));
        // The reader's shelf started with book 1, so book 4 now follows it and the bookIds print
        // as [1,4].
        assertTrue(Ui.user(email).toString().contains("[1,4]"));
        host.until(() -> Ui.text(Ui.page(home, StoreFragment.class)).contains("Owned"), 5000);
        host.until(() -> Ui.text(Ui.page(home, LibraryFragment.class)).contains("Site Leadership"), 5000);
    }
}
