/*
 * Sends deep-link and shortcut intents to the app and checks which screen each one reaches. link
 * builds a VIEW intent for a URL and aims it at DeepLinkingHandleActivity; tests then wait on
 * host.top() or host.waitFor. Some tests first seed the stub server, with a user owning a shelf or
 * with registration mode 1 through withRegistrationMode. Afterwards they read the server user back
 * to check what sign-up stored.
 */
package com.solvoto.devel.account;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.launcher.CreateNewPasswordActivity;
import com.solvoto.devel.activity.launcher.DeepLinkingHandleActivity;
import com.solvoto.devel.activity.launcher.LauncherActivity;
import com.solvoto.devel.activity.profile.SiteProfileFieldRegistrationActivity;
import com.solvoto.devel.activity.startup.EULAActivity;
import com.solvoto.devel.activity.startup.SignUpGetUserInfoActivity;
import com.solvoto.devel.activity.startup.SignUpSurveyHomeActivity;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LinkTest extends AccountTestBase {

    private static Intent link(String url) {
        // setClass makes the intent explicit, so the URL does not have to match any intent filter
        // to reach the handler.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), DeepLinkingHandleActivity.class);
    }

    /** A user given a title on the server after signing in follows its link; a title already on the device leads home. */
    @Test
    public void titleLinkOpensANewTitleForASignedInUser() {
        String email = newUser("Acme");
        JsonObject shelf = new JsonObject();
        shelf.addProperty("id", AppHost.server.newId());
        shelf.addProperty("title", "Mine");
        JsonArray bookIds = new JsonArray();
        bookIds.add(1);
        shelf.add("bookIds", bookIds);
        serverUser(email).getAsJsonArray("shelves").add(shelf);
        HomePagingActivity home = signIn(email, PASSWORD);
        // Waits until the app reports title 1's configuration as present on the device, so the
        // first link takes the title-already-here path.
        host.until(() -> new BookAllModelDataManager(home).verifyBookConfig(1), 20000);

        host.start(link("https://academy.example/title?titleId=1"));
        // A title already on the device opens a fresh home screen, told apart from the first one
        // by identity.
        host.until(() -> host.top() instanceof HomePagingActivity && host.top() != home, 20000);

        // Title 2 is added to the shelf on the server only after sign-in, under the same server
        // lock the helpers use. The next link must then open its detail screen.
        synchronized (AppHost.server) { bookIds.add(2); }
        host.start(link("https://academy.example/title?titleId=2"));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> AppHost.text(book).contains("Safety Basics"), 20000);
    }

    /** A title link that names no title id takes a signed-in user home. */
    @Test
    public void aTitleLinkWithoutATitleIdLeadsHome() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        host.start(link("https://academy.example/title"));
        host.until(() -> host.top() instanceof HomePagingActivity && host.top() != home, 20000);
    }

    @Test
    public void signupLinkCarriesTheVoucherIntoTheNewAccount() {
        String email = "voucher-" + System.nanoTime() + "@example.com";
        // Mode 1 holds for the whole flow and is put back afterwards, even if a wait inside fails.
        withRegistrationMode(1, () -> {
            host.start(link("https://academy.example/signup?code=SAFETY2026&ug=crew"));
            SignUpGetUserInfoActivity info = host.waitFor(SignUpGetUserInfoActivity.class);
            ((EditText) info.findViewById(R.id.name)).setText("Val Voucher");
            ((EditText) info.findViewById(R.id.email)).setText(email);
            click(info, R.id.continue_next);
            // Both steps happen on the same screen: the first continue leads to the password
            // fields, which are filled after the app goes idle.
            AppHost.idle();
            ((EditText) info.findViewById(R.id.password)).setText("voucher1");
            ((EditText) info.findViewById(R.id.confirm_password)).setText("voucher1");
            click(info, R.id.continue_next);
            click(host.waitFor(SignUpSurveyHomeActivity.class).findViewById(R.id.submit));
            click(host.waitFor(EULAActivity.class).findViewById(R.id.get_started));
            host.waitFor(SiteProfileFieldRegistrationActivity.class);
        });
        // The link's ug and code parameters show up on the new server user. Its group uid is crew,
        // and its first shelf holds book 2.
        assertEquals("crew", serverUser(email).get("userGroupUid").getAsString());
        boolean hasBook = false;
        for (JsonElement id : serverUser(email).getAsJsonArray("shelves").get(0).getAsJsonObject().getAsJsonArray("bookIds"))
            hasBook |= id.getAsInt() == 2;
        assertTrue(hasBook);
    }

    @Test
    public void shortcutOpensItsBook() {
        signIn(READER, READER_PASSWORD);
        // makeIntent with book id 1 builds the shortcut intent, and the detail screen must show
        // that book's title.
        host.start(LauncherActivity.makeIntent(RuntimeEnvironment.getApplication(), 1));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> AppHost.text(book).contains("Field Guide"), 20000);
    }

    @Test
    public void welcomeAndRegisterLinksOpenTheirFlows() {
        withRegistrationMode(1, () -> {
            host.start(link("https://academy.example/welcome?key=invite-1"));
            CreateNewPasswordActivity screen = host.waitFor(CreateNewPasswordActivity.class);
            // The welcome link with a key opens the create-password screen. The register link, in
            // the same mode, opens sign-up.
            assertTrue(AppHost.text(screen).contains("Create your password"));

            host.start(link("https://academy.example/register"));
            host.waitFor(SignUpGetUserInfoActivity.class);
        });
    }

    @Test
    public void aTitleLinkWithoutASessionLeadsToTheLogin() {
        host.start(link("https://academy.example/title?titleId=2"));
        // Without a session the title link is not followed, and the login screen comes up instead.
        host.waitFor(com.solvoto.devel.activity.launcher.LoginActivity.class);
    }
}
