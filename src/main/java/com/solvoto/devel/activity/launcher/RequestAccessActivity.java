/*
 * Hosts a screen where a user asks for access to a site by entering an email and full name. The
 * activity binds its toolbar, applies colors and, on a fresh start only, places a
 * RequestAccessFragment in its container with the introductory text from its intent. The fragment
 * inflates its layout, tints the controls, and fetches registration settings from V3SiteService
 * behind a progress overlay; the result fills in the description and logo. A submit click
 * validates both fields and posts a registration request, and success replaces the form with a
 * confirmation. Service callbacks move to the UI thread and check the fragment is still attached
 * before touching widgets.
 */
package com.solvoto.devel.activity.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.site.PostRegistrationRequestRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.site.RegistrationConfigModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.widgets.RetrieveEditText;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class RequestAccessActivity extends AbstractActivity {
  private static final String LOG_TAG = RequestAccessActivity.class.getSimpleName();

  /**
   * Bound by ButterKnife.bind in onCreate; nothing else in this class reads these two views.
   */
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.appBar) AppBarLayout appBarLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setColors(0);

    // makeIntent adds no extras, so for an intent built by it this value is null; it is passed on
    // unchanged.
    String siteRequestAccessIntroductoryText = getIntent().getStringExtra("siteRequestAccessIntroductoryText");

    // After a recreation the fragment manager restores the existing fragment, so replacing only on
    // a fresh start avoids a second copy.
    if (savedInstanceState == null) {
      RequestAccessFragment fragment = RequestAccessFragment.newInstance(siteRequestAccessIntroductoryText);
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, fragment)
          .commit();
    }
  }


  public static Intent makeIntent(Context context) {
    return new Intent(context, RequestAccessActivity.class);
  }


  public static class RequestAccessFragment extends AbstractFragment {
    @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.logo_image) ImageView logoImage;
    @BindView(R.id.scrollView) NestedScrollView scrollView;

    @BindView(R.id.title) TextView title;
    @BindView(R.id.description) TextView description;

    @BindView(R.id.email_wrapper) TextInputLayout emailWrapper;
    @BindView(R.id.email) RetrieveEditText etEmail;

    @BindView(R.id.name_wrapper) TextInputLayout nameWrapper;
    @BindView(R.id.name) RetrieveEditText etName;

    @BindView(R.id.back) TextView backText;
    @BindView(R.id.request_access) FButton requestAccessButton;

    @BindView(R.id.user_info_layout) LinearLayout userInfoLayout;

    private Unbinder unbinder;

    /**
     * Arguments travel in a Bundle so the text survives the fragment being recreated by the
     * system.
     */
    public static RequestAccessFragment newInstance(String siteRequestAccessIntroductoryText) {
      RequestAccessFragment fragment = new RequestAccessFragment();
      Bundle args = new Bundle();
      args.putString("siteRequestAccessIntroductoryText", siteRequestAccessIntroductoryText);
      fragment.setArguments(args);

      return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.request_access_layout, container, false);
      // Binding must happen before setupView, because the view fields are null until it runs; the
      // Unbinder is kept for onDestroyView.
      unbinder = ButterKnife.bind(this, view);
      setupView();
      // Runs on every view creation, so a recreated view fetches the registration settings again.
      getSiteRegistrationInfo();
      return view;
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();
      // unbind nulls every bound field, which is why the async callbacks check getView or isAdded
      // before using them.
      unbinder.unbind();
    }

    @OnClick(R.id.back) public void onBack() {
      // finish closes the whole hosting activity, not just this fragment.
      getActivity().finish();
    }

    @OnClick(R.id.request_access) public void onRequestAccess() {
      // Nothing is sent unless both fields hold non-blank text.
      if (validateFormData()) {
        requestAccess();
      }
    }

    @OnClick(R.id.txt_powered_by_retrieve)
    public void onClickRetrieve() {
      // ACTION_VIEW hands the address to whichever app handles it; startActivity throws if no app
      // on the device can.
      Uri uri = Uri.parse("http://www.vendor.example/powered-by");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    }
    private void setupView() {
      // SRC_IN keeps the spinner drawable's shape and alpha but replaces its color with the book
      // color that also tints the button and both inputs.
      progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
      requestAccessButton.setButtonColor(activity.getBookColor());

      etEmail.setUnderlineHidden(false);
      etEmail.setupView(getActivity(), emailWrapper, activity.getBookColor());
      etName.setUnderlineHidden(false);
      etName.setupView(getActivity(), nameWrapper, activity.getBookColor());
    }

    private void getSiteRegistrationInfo() {
      progressLayout.setVisibility(View.VISIBLE);

      V3SiteService.getInstance(getActivity()).getSiteRegistrationInfo(KnowledgeApp.getInstance().getSiteId(), new V3SiteService.GetSiteRegistrationInfoListener() {
        @Override
        public void onGetSiteRegistrationInfo(final RegistrationConfigModel model) {
          // When the fragment is detached getActivity is null and the result is simply dropped.
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // getView is null after onDestroyView, when the bound fields have been cleared, so
                // the update is skipped then.
                if (getView() != null) {
                  progressLayout.setVisibility(View.GONE);
                  setupView(model);
                }
              }
            });
          }
        }

        @Override
        public void onFailure(final APIError error) {
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The overlay is hidden only while added, but the error dialog is shown whenever
                // an activity is still present.
                if (isAdded()) {
                  progressLayout.setVisibility(View.GONE);
                }
                AbstractActivity activity = (AbstractActivity) getActivity();
                if (activity != null) {
                  activity.showServerErrorDialog(error);
                }
              }
            });
          }
        }
        @Override
        public void onEndpointDeprecated() {
          // A deprecated endpoint is passed to the activity's client check; no view is touched in
          // this path.
          if (getActivity() != null) {
            AbstractActivity activity = (AbstractActivity) getActivity();
            activity.performClientCheck();
          }
        }
      });
    }

    private void setupView(RegistrationConfigModel model) {
      // The logo loads only for a non-null, non-empty URL; otherwise the image keeps whatever the
      // layout sets.
      if (KnowledgeApp.getInstance().getLogoUrl() != null && !KnowledgeApp.getInstance().getLogoUrl().isEmpty()) {
        Picasso.with(getContext()).load(KnowledgeApp.getInstance().getLogoUrl()).into(logoImage);
      }
      // Overwrites the description with the server's introductory text.
      description.setText(model.getRegistrationRequestsIntroductoryText());

      // Opening the keyboard scrolls toward the end of the form so the fields and button stay
      // reachable; closing it scrolls back toward the top.
      KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
        @Override
        public void onVisibilityChanged(boolean isOpen) {
          if (isOpen) {
            scrollView.scrollTo(0, scrollView.getBottom());
          } else {
            scrollView.scrollTo(0, scrollView.getTop());
          }
        }
      });
    }

    private void requestAccess() {
      PostRegistrationRequestRequest request = new PostRegistrationRequestRequest();
      request.setSiteId(KnowledgeApp.getInstance().getSiteId());
      request.setEmail(etEmail.getText().toString());
      request.setFullName(etName.getText().toString());
      V3SiteService.getInstance(getActivity()).sendRegistrationRequest(request, new V3SiteService.SendRegistrationRequestListener() {
        @Override
        public void onSuccess() {
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (getView() == null) {
                  return;
                }
                // Hiding the button and the input area prevents a second submission from this
                // screen, and the back link is restyled as the only remaining action.
                requestAccessButton.setVisibility(View.GONE);
                userInfoLayout.setVisibility(View.GONE);
                backText.setText(R.string.login_back_to_login);
                backText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                backText.setBackgroundColor(activity.getBookColor());
                title.setText(R.string.login_title_access_requested);
                description.setText(R.string.request_send_successful);
              }
            });
          }
        }
        @Override
        public void onFailure(final APIError error) {
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (isAdded()) {
                  // The success path never hides progressLayout; only this failure path and the
                  // settings fetch do.
                  progressLayout.setVisibility(View.GONE);
                }
                AbstractActivity activity = (AbstractActivity) getActivity();
                if (activity != null) {
                  activity.showServerErrorDialog(error);
                }
              }
            });
          }
        }

        @Override
        public void onEndpointDeprecated() {
          if (getActivity() != null) {
            AbstractActivity activity = (AbstractActivity) getActivity();
            activity.performClientCheck();
          }
        }
      });
    }

    private boolean validateFormData() {
      // Email is checked before name, so when both are blank only the email field gets focus and
      // an error. For example, email "  " and name "" returns false with the email error; email
      // "x" and name " " returns false with the name error. Beyond this emptiness check, no format
      // is checked.
      boolean isValid = false;

      if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
        etEmail.requestFocus();
        etEmail.setError(getString(R.string.sign_up_email_error));
      }
      else if (TextUtils.isEmpty(etName.getText().toString().trim())) {
        etName.requestFocus();
        etName.setError(getString(R.string.login_full_name_error));
      } else
        isValid = true;

      return isValid;
    }
  }
}
