/*
 * Shows one book for sale and takes the user through buying it. The fragment first reads the book
 * from the locally stored for-sale list and fetches that list from the server only when the book
 * is missing. showBook sets the book field, which buy and postPurchase both read. The buy button
 * becomes visible only after that field is set and the book is not already owned. A store payment
 * leads to the server record and then to the activity closing.
 */
package com.solvoto.devel.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.billing.BookBilling;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3LibraryService;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.library.PostBookPurchaseRequest;
import com.solvoto.devel.communication.site.GetBooksForSaleRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.BookContentSummaryListModel;
import com.solvoto.devel.model.book.BookContentSummaryModel;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows one book of the site's store and lets the user buy it. Payment goes through the store's
 * billing (BookBilling); a paid order is recorded with POST /api/libraries/{userId}/books/purchase,
 * then PURCHASE_COMPLETE makes the library and the store reload.
 */
public class StoreDetailsActivity extends AbstractActivity {

    private static final String LOG_TAG = StoreDetailsActivity.class.getName();

    /**
     * The fragment reads this id. A missing extra becomes 0, which matches no book.
     */
    public static Intent makeIntent(Context context, int bookId) {
        Intent intent = new Intent(context, StoreDetailsActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        // The book is not in the library yet, so the site's colours are used.
        setColors(0);
        showBackButton();

        // On recreation the fragment manager restores the fragment; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            Fragment fragment = StoreDetailsFragment.newInstance(bookId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static class StoreDetailsFragment extends AbstractFragment {

        private ImageView storeImage;
        private TextView titleText;
        private TextView priceText;
        private TextView descriptionText;
        private Button buyButton;

        private int bookId;
        /**
         * Null until showBook finds a config. The buy button stays hidden while it is null.
         */
        private BookConfigModel book;

        public static StoreDetailsFragment newInstance(int bookId) {
            StoreDetailsFragment fragment = new StoreDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.store_details_layout, container, false);
            storeImage = (ImageView) view.findViewById(R.id.store_image);
            titleText = (TextView) view.findViewById(R.id.store_title);
            priceText = (TextView) view.findViewById(R.id.store_price);
            descriptionText = (TextView) view.findViewById(R.id.store_description);
            buyButton = (Button) view.findViewById(R.id.buy_button);

            // Hidden until showBook has decided between owned and buyable.
            buyButton.setVisibility(View.GONE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy();
                }
            });

            // The store list keeps the books for sale locally; when this book is not there (a
            // search hit, say) the list is fetched first.
            BookContentSummaryModel summary = DatabaseService.getBookContentFromForSaleBooks(getContext(), bookId);
            if (summary != null) {
                showBook(summary);
            } else {
                // No local entry yet, so the view waits on the server list, with the progress bar
                // showing.
                getBooksForSale();
            }
            return view;
        }

        private void getBooksForSale() {
            activity.showProgressBar();
            GetBooksForSaleRequest request = new GetBooksForSaleRequest();
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));

            V3SiteService.getInstance(getContext()).getBooksForSale(request, new V3SiteService.BooksForSaleListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        ((AbstractActivity) getActivity()).performClientCheck();
                    }
                }

                @Override
                public void onBooksForSaleSuccess(BookContentSummaryListModel booksForSale) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress bar is handled only while the fragment is attached.
                                if (!isAdded()) {
                                    return;
                                }
                                activity.hideProgressBar();
                                // The response object is not read; the book is looked up again in
                                // local storage.
                                BookContentSummaryModel summary =
                                        DatabaseService.getBookContentFromForSaleBooks(getContext(), bookId);
                                if (summary != null) {
                                    showBook(summary);
                                } else {
                                    // The book is still not found, so the title reports it as not
                                    // for sale and the buy button stays hidden.
                                    titleText.setText(R.string.store_book_not_for_sale);
                                }
                            }
                        });
                    }
                }
            });
        }

        private void showBook(BookContentSummaryModel summary) {
            // Without a config, book stays null and the button stays hidden, so buy cannot be
            // reached.
            if (summary.getBookConfig() == null || summary.getBookConfig().getData() == null) {
                titleText.setText(R.string.store_book_not_for_sale);
                return;
            }
            book = summary.getBookConfig().getData();

            // The toolbar title shows the book title as well as the title view.
            activity.setTitle(book.getTitle());
            titleText.setText(book.getTitle());
            descriptionText.setText(book.getDescription());
            // A null or empty icon URL falls back to the bundled book icon.
            if (book.getRoundedIconUrl() != null && !book.getRoundedIconUrl().isEmpty()) {
                Picasso.with(getContext()).load(book.getRoundedIconUrl()).into(storeImage);
            } else {
                Picasso.with(getContext()).load(R.mipmap.ic_book_yellow_74dp).into(storeImage);
            }

            // Same wording as the store list: owned, free, or the price in the device's currency.
            if (new BookAllModelDataManager(getContext()).verifyBookConfig(book.getId())) {
                priceText.setText(R.string.store_app_owned);
                buyButton.setVisibility(View.GONE);
            } else {
                // Only an exact 0.0f counts as free. Any other price is formatted in the default
                // locale's currency; 2.99 on a US-English device shows as "$2.99".
                if (book.getPrice() == 0.0f) {
                    priceText.setText(R.string.store_app_free);
                } else {
                    priceText.setText(NumberFormat.getCurrencyInstance().format(book.getPrice()));
                }
                buyButton.setVisibility(View.VISIBLE);
            }
        }

        private void buy() {
            // Disabled so a second tap cannot start another payment. It comes back only when the
            // payment fails; after success the activity finishes.
            buyButton.setEnabled(false);
            BookBilling.buy(book.getInAppPurchaseProductSku(), new BookBilling.PurchaseListener() {
                @Override
                public void onPurchased(String sku, String orderId, long purchaseTime) {
                    // The store's order id and purchase time go on to the server as the
                    // transaction id and date.
                    postPurchase(orderId, purchaseTime);
                }

                @Override
                public void onNotPaid(String sku) {
                    // The failure dialog needs an attached fragment, so it is skipped once the
                    // fragment has left its activity.
                    if (!isAdded()) {
                        return;
                    }
                    buyButton.setEnabled(true);
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.store_not_purchased)
                            .positiveText(android.R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }

        /**
         * Records the paid order on the server, which answers with the library now holding the
         * book.
         */
        private void postPurchase(String orderId, long purchaseTime) {
            activity.showProgressBar();

            PostBookPurchaseRequest request = new PostBookPurchaseRequest();
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setStoreTransactionId(orderId);
            request.setStoreTransactionDate(purchaseTime);
            // Price, country and currency all come from the default locale, the same way the price
            // was displayed; a US device sends "US" and "USD".
            request.setLocalePrice(book.getPrice());
            request.setLocaleCountryCode(Locale.getDefault().getCountry());
            request.setLocaleCurrencyCode(NumberFormat.getCurrencyInstance().getCurrency().getCurrencyCode());

            V3LibraryService.getInstance(getContext()).postBookPurchase(request, new V3LibraryService.BookPurchaseListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        ((AbstractActivity) getActivity()).performClientCheck();
                    }
                }

                @Override
                public void onBookPurchased() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted before the activity finishes, so the library and store
                                // screens reload with the new book.
                                EventBus.getDefault().post(EventBusActionType.PURCHASE_COMPLETE);
                                Toast.makeText(getActivity(), R.string.store_purchase_complete, Toast.LENGTH_LONG).show();
                                // Closes the details screen; the success toast stays on screen
                                // after it.
                                getActivity().finish();
                            }
                        });
                    }
                }
            });
        }
    }
}
