/*
 * Shows the about screen: onCreate reports an analytics view, sets a version label, hides the
 * action bar title and wires a ViewPager to a TabLayout through a two-page adapter. The adapter
 * creates DetailsFragment for page 0 and CreditsFragment for page 1, and takes the tab titles from
 * string resources. DetailsFragment shows the supported server range and opens web pages or an
 * email on taps, and CreditsFragment renders HTML credits with clickable links. Tapping the app
 * icon five times in quick succession opens the dev mode configuration dialog.
 */
package com.jalmerio.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.Utility;

/**
 * Activity showing information describing the app
 *
 */
public class AboutActivity extends BaseActivity {
  private App mApp = null;

  public static class CreditsFragment extends Fragment {
    @BindView(R.id.textViewCredits)
    public TextView mTextViewCredits;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View vw = inflater.inflate(R.layout.fragment_about_credits, container, false);
      // Binding fills mTextViewCredits, so it must run before the text is set below.
      ButterKnife.bind(this, vw);

      // Html.fromHtml turns the markup into styled spans; Linkify then adds links for bare URLs,
      // emails and phone numbers, and drops any anchor links of the markup (the credits have none).
      mTextViewCredits.setText(Html.fromHtml(getString(R.string.credits_html)));
      Linkify.addLinks(mTextViewCredits, Linkify.ALL);
      // Without a link movement method the spans stay styled, but taps on them do nothing.
      mTextViewCredits.setMovementMethod(LinkMovementMethod.getInstance());

      return vw;
    }
  }

  public static class DetailsFragment extends Fragment {
    @BindView(R.id.textViewDonateVersion)
    public TextView mTextViewDonateVersion;

    @BindView(R.id.textViewSupportedServerVersions)
    public TextView mTextViewSupportedServerVersions;

    @BindView(R.id.layoutServiio)
    public View mLayoutServiio;

    @BindView(R.id.layoutWebsite)
    public View mLayoutWebsite;

    @BindView(R.id.layoutEmail)
    public View mLayoutEmail;

    @BindView(R.id.layoutTranslateApp)
    public View mLayoutTranslateApp;

    @Nullable
    @Override
    public View
    onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View vw = inflater.inflate(R.layout.fragment_about_details, container, false);
      ButterKnife.bind(this, vw);

      // Only the donate build makes the label visible; nothing here hides it otherwise.
      if (App.getInstance().isDonateVersion()) {
        mTextViewDonateVersion.setVisibility(View.VISIBLE);
      }

      mTextViewSupportedServerVersions.setText("Serviio 0.6.0-2.1");

      mLayoutServiio.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Utility.openWebsite(getActivity(), "http://serviio.org/");
        }
      });

      mLayoutWebsite.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Utility.openWebsite(getActivity(), "https://app-site.example/");
        }
      });

      mLayoutEmail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Utility.sendEmail(getActivity(), "support@app-mail.example", "JalmeRio", null);
        }
      });

      mLayoutTranslateApp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final String url = "http://www.getlocalization.com/jalmerio/";
          Utility.openWebsite(getActivity(), url);
        }
      });

      return vw;
    }
  }

  /**
   * Maps page positions to the two fragments; the index constants tie each page to its title slot.
   */
  public static class AboutFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final int INDEX_DETAILS = 0;
    private static final int INDEX_CREDITS = 1;
    private static final int COUNT = 2;

    private final String[] mTitles;

    private AboutFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
      super(fragmentManager);

      // Titles are resolved once here with the given context, indexed by the same constants that
      // getItem switches on.
      final String[] tabTitles = new String[COUNT];
      tabTitles[INDEX_DETAILS] = context.getString(R.string.about_title);
      tabTitles[INDEX_CREDITS] = context.getString(R.string.credits);
      mTitles = tabTitles;
    }

    @Override
    public int getCount() {
      return COUNT;
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case INDEX_DETAILS:
          return new DetailsFragment();
        case INDEX_CREDITS:
          return new CreditsFragment();
        default:
          // Only positions 0 and 1 exist because getCount returns COUNT, so any other value is a
          // caller error.
          throw new IllegalArgumentException("Invalid position : " + position);
      }
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // There is no range check: a position outside 0..1 throws ArrayIndexOutOfBoundsException.
      return mTitles[position];
    }
  }

  /**
   * Show the dev mode Configuration fragment
   */
  private void configureDevMode() {
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final DevModeConfigDialogFragment devModeDialogFrag = new DevModeConfigDialogFragment();

    devModeDialogFrag.show(fragmentManager, "DevModeConfigDialogFragment");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_about, true);

    getSupportActionBar().setDisplayShowTitleEnabled(false);

    mApp = App.getInstance();
    mApp.getAnalyticsClient().sendView("About");

    final AboutFragmentPagerAdapter adapter = new AboutFragmentPagerAdapter(this, getSupportFragmentManager());

    final ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
    final TabLayout tabstrip = (TabLayout) findViewById(R.id.indicator);
    viewpager.setAdapter(adapter);
    // setupWithViewPager builds one tab per page, uses getPageTitle for each label, and keeps tab
    // and page selection in sync.
    tabstrip.setupWithViewPager(viewpager);

    TextView textViewAppVersion = (TextView) findViewById(R.id.textViewAppVersion);
    textViewAppVersion.setText("3.7.1");

    //configure click listener to enable dev mode
    findViewById(R.id.imageViewIcon).setOnTouchListener(new View.OnTouchListener() {
      // Counts quick taps on the icon; the count lives in this listener instance, so it persists
      // across touches while the activity lives.
      private static final int REQUIRED_TAPS = 5;
      private static final long THREE_SECONDS_IN_MILLIS = 3000;
      private int mCount = 0;
      private long mLastTap = 0;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only finger-down events count, so one press with its moves and release is a single tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          long now = System.currentTimeMillis();
          // The window is measured from the previous tap, not the first. Taps at 0, 2000, 4000,
          // 6000 and 8000 ms each come within 3000 ms of the last and reach five, while a 3500 ms
          // gap resets the count, so that tap counts as 1.
          if ((now - mLastTap) > THREE_SECONDS_IN_MILLIS) {
            mCount = 0;
          }
          mLastTap = now;

          mCount++;
          if (mCount >= REQUIRED_TAPS) {
            // Reset so that a further five taps are needed to open the dialog again.
            mCount = 0;
            configureDevMode();
          }
        }
        // Returning true consumes every touch event on the icon.
        return true;
      }
    });
  }
}
