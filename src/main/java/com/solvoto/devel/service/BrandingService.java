package com.solvoto.devel.service;

import android.content.Context;
import android.text.TextUtils;

import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityConfigModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts a book's own names into the app's fixed wording: its storage feature's title for
 * "Storage", and its support config's member and topic names for "Agent", "Agents" and "Ticket".
 * Only whole words with that capitalisation are replaced. Without a stored name the text is
 * returned unchanged.
 */
public class BrandingService {

    public static String replaceStorage(Context context, int bookId, String text) {
        BookFeatureModel storageFeature = DatabaseService.getFeature(context, BookFeatureModel.STORAGE, bookId);
        return replaceWord(text, "Storage", storageFeature != null ? storageFeature.getTitle() : null);
    }

    public static String replaceSupportMemberBrandingPlural(Context context, int bookId, String text) {
        CommunityConfigModel supportConfig = DatabaseService.getSupportConfig(context, bookId);
        return replaceWord(text, "Agents", supportConfig != null ? supportConfig.getMemberBrandingPlural() : null);
    }

    public static String replaceSupportMemberBrandingSingluar(Context context, int bookId, String text) {
        CommunityConfigModel supportConfig = DatabaseService.getSupportConfig(context, bookId);
        return replaceWord(text, "Agent", supportConfig != null ? supportConfig.getMemberBrandingSingular() : null);
    }

    public static String replaceSupportTopicBrandingSingular(Context context, int bookId, String text) {
        CommunityConfigModel supportConfig = DatabaseService.getSupportConfig(context, bookId);
        return replaceWord(text, "Ticket", supportConfig != null ? supportConfig.getTopicBrandingSingular() : null);
    }

    /**
     * "Add 1 Agent" with branding "Helper" gives "Add 1 Helper"; "Agents" is left alone there.
     */
    private static String replaceWord(String text, String word, String branding) {
        if (text == null || TextUtils.isEmpty(branding)) {
            return text;
        }
        return text.replaceAll("\\b" + Pattern.quote(word) + "\\b", Matcher.quoteReplacement(branding));
    }
}
