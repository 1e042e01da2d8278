/*
 * Shows a TV remote layout in which each button sends one command to the remote object held by
 * RemoteController, but only when HttpClientFactory.canSendCommand allows it. Most buttons also
 * advance a click counter, and every N counted clicks a preloaded interstitial ad is shown, with N
 * taken from AdManager. onViewCreated registers a local broadcast receiver for the search and
 * Panasonic-init actions, and onDestroyView unregisters it. Each onResume may load a new ad,
 * refreshes the options menu, rebinds every button and rereads the vibration preference. A toggle
 * button cross-fades between the arrow panel and the number pad, and the refresh menu item opens
 * device selection or search.
 */
package remote.panasonic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veltavo.view.SearchActivity;
import com.veltavo.view.SelectActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.mileria.view.R;

import app.ads.AdManager;
import app.ads.HttpClientFactory;
import app.ads.RemoteController;

import app.remote.PanasonicRemote;

import common.BaseFragment;
import common.PreferencesHelper;

public class PanasonicRemoteFragment extends BaseFragment {

    /**
     * Null until a load succeeds, and set back to null when a load fails; only loadInterstitialAd
     * assigns it, so showInterstitialAd must check for null.
     */
    private InterstitialAd interstitialAd;

    /**
     * Counts the ad-counting clicks since the last reset; tickAdCounter sets it back to 0 each
     * time the count reaches a multiple of the AdManager threshold.
     */
    private Integer clickCount = 0;
    /**
     * Passed to every canSendCommand call; it is read from preferences in bindButtons, so it has
     * no effect before the first onResume.
     */
    boolean vibrationEnabled = false;

    /**
     * Handles the two actions named in the IntentFilter built in onViewCreated; it receives them
     * only between onViewCreated and onDestroyView.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The match uses contains rather than equals, so any action whose text includes either
            // string is handled. The init branch casts the current remote to PanasonicRemote, so
            // it only works while RemoteController holds that type, and it passes the hosting
            // activity to initialize.
            if (action.contains("com.remote.universal.REMOTE_SEARCH")) {
                openRemoteSearch();
            } else if (action.contains("com.remote.universal.INIT_PANASONIC_ANDROID")) {
                ((PanasonicRemote) RemoteController.INSTANCE.getRemote()).initialize(PanasonicRemoteFragment.this.getActivity());
            }
        }
    };

    /**
     * Every arrow, colour, transport and menu-style handler follows the same order: count the
     * click for ads first, then send the key only if canSendCommand returns true. A click
     * therefore counts toward an ad even when no command is sent.
     */
    private void onArrowLeftClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyLeft();
        }
    }

    private void onArrowOkClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyOk();
        }
    }

    private void onArrowRightClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyRight();
        }
    }

    private void onArrowDownClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyDown();
        }
    }

    /**
     * Called before the command check by the handlers that count toward ads; the volume and digit
     * handlers never call it, so they never trigger an ad.
     */
    private void tickAdCounter() {
        /*
            Update the click counter then displays an interstitial ad every getInterstitialAd() clicks
         */
        clickCount++;

        // With a threshold of 5, the fifth counted click gives 5 % 5 == 0, so the ad is requested
        // and the counter goes back to 0; clicks one to four do nothing.
        if (clickCount % AdManager.Companion.getInterstitialAd() == 0) {
            showInterstitialAd();
            // The reset happens even when no ad was loaded and nothing was shown, so the next
            // attempt needs another full N clicks.
            clickCount = 0;
        }
    }

    /**
     * Starts an asynchronous load; the result arrives later through the callback, so a click made
     * before then finds interstitialAd still null.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // requireContext throws if the fragment is not attached; onResume is the only caller, and
        // the fragment is attached there.
        InterstitialAd.load(requireContext(), AdManager.Companion.getInterAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                // Keeps the loaded ad so that later clicks can show it; a newer load overwrites
                // the older ad.
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Clears any earlier ad, so a failed reload means no ad is shown until a later
                // load succeeds.
                interstitialAd = null;
            }
        });
    }

    /**
     * Runs on every onResume, so each listener is set again and replaces the earlier one for that
     * view rather than adding a second listener.
     */
    private void bindButtons() {
        View v123 = getView().findViewById(R.id.pana_123);
        // The toggle button is the only view looked up with a null check, so the layout may omit
        // it; every other id below must exist, because those lookups are used without a check.
        if (v123 != null) {
            v123.setOnClickListener(this::onToggleClick);
        }
        // vibrationEnabled is only ever set to true in this class, so once set it stays true for this
        // fragment instance even if the preference changes later.
        if ("1".equals(PreferencesHelper.getInstance(getActivity()).getValue("telec_pana", "vibe"))) {
            if (getActivity() != null) {
                vibrationEnabled = true;
            }
        }
        // getView must be non-null here, which holds after onCreateView has returned a layout and
        // before onDestroyView.
        getView().findViewById(R.id.pana_exit).setOnClickListener(this::onExitClick);
        getView().findViewById(R.id.pana_info).setOnClickListener(this::onInfoClick);
        getView().findViewById(R.id.pana_options).setOnClickListener(this::onOptionsClick);
        getView().findViewById(R.id.pana_return).setOnClickListener(this::onReturnClick);
        getView().findViewById(R.id.pana_arrowUp).setOnClickListener(this::onArrowUpClick);
        getView().findViewById(R.id.pana_arrowLeft).setOnClickListener(this::onArrowLeftClick);
        getView().findViewById(R.id.pana_arrowOk).setOnClickListener(this::onArrowOkClick);
        getView().findViewById(R.id.pana_arrowRight).setOnClickListener(this::onArrowRightClick);
        getView().findViewById(R.id.pana_arrowDown).setOnClickListener(this::onArrowDownClick);
        getView().findViewById(R.id.pana_rButton).setOnClickListener(this::onRedClick);
        getView().findViewById(R.id.pana_gButton).setOnClickListener(this::onGreenClick);
        getView().findViewById(R.id.pana_yButton).setOnClickListener(this::onYellowClick);
        getView().findViewById(R.id.pana_bButton).setOnClickListener(this::onBlueClick);
        getView().findViewById(R.id.pana_chainePlus).setOnClickListener(this::onChannelUpClick);
        getView().findViewById(R.id.pana_chaineMoins).setOnClickListener(this::onChannelDownClick);
        getView().findViewById(R.id.pana_volumePlus).setOnClickListener(this::onVolumeUpClick);
        getView().findViewById(R.id.pana_volumeMoins).setOnClickListener(this::onVolumeDownClick);
        getView().findViewById(R.id.pana_volumeMute).setOnClickListener(this::onMuteClick);
        getView().findViewById(R.id.pana_menu).setOnClickListener(this::onMenuClick);
        getView().findViewById(R.id.pana_source).setOnClickListener(this::onSourceClick);
        getView().findViewById(R.id.pana_home).setOnClickListener(this::onHomeClick);
        getView().findViewById(R.id.pana_record).setOnClickListener(this::onRecordClick);
        getView().findViewById(R.id.pana_play).setOnClickListener(this::onPlayClick);
        getView().findViewById(R.id.pana_pause).setOnClickListener(this::onPauseClick);
        getView().findViewById(R.id.pana_stop).setOnClickListener(this::onStopClick);
        getView().findViewById(R.id.pana_power).setOnClickListener(this::onPowerClick);
        getView().findViewById(R.id.pana_reward).setOnClickListener(this::onRewindClick);
        getView().findViewById(R.id.pana_forward).setOnClickListener(this::onForwardClick);
        getView().findViewById(R.id.pana_pad1).setOnClickListener(this::onPad1Click);
        getView().findViewById(R.id.pana_pad2).setOnClickListener(this::onPad2Click);
        getView().findViewById(R.id.pana_pad3).setOnClickListener(this::onPad3Click);
        getView().findViewById(R.id.pana_pad4).setOnClickListener(this::onPad4Click);
        getView().findViewById(R.id.pana_pad5).setOnClickListener(this::onPad5Click);
        getView().findViewById(R.id.pana_pad6).setOnClickListener(this::onPad6Click);
        getView().findViewById(R.id.pana_pad7).setOnClickListener(this::onPad7Click);
        getView().findViewById(R.id.pana_pad8).setOnClickListener(this::onPad8Click);
        getView().findViewById(R.id.pana_pad9).setOnClickListener(this::onPad9Click);
        getView().findViewById(R.id.pana_pad0).setOnClickListener(this::onPad0Click);
    }

    /**
     * getActivity may be null if the fragment has been detached; the call only guards against
     * there being no loaded ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(getActivity());
        }
    }

    /**
     * Fired when the arrow panel's fade-out ends: it settles the final state by hiding the arrow
     * panel and keeping the number pad visible.
     */
    private final Animation.AnimationListener showChiffreListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Needed because setFillAfter(false) restores full opacity once the fade-out ends;
            // without hiding it here, the arrow panel would reappear.
            getView().findViewById(R.id.contentCroix).setVisibility(View.GONE);
            getView().findViewById(R.id.contentChiffre).setVisibility(View.VISIBLE);
        }
    };

    /**
     * The mirror of showChiffreListener, attached to the arrow panel's fade-in so the number pad
     * is hidden only after the cross-fade ends.
     */
    private final Animation.AnimationListener showCroixListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            getView().findViewById(R.id.contentCroix).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.contentChiffre).setVisibility(View.GONE);
        }
    };

    /**
     * Uses the arrow panel's visibility as the only record of which panel is showing, so both
     * branches must leave exactly one of the two panels visible once their listener runs.
     */
    private void toggleContentViews() {
        RelativeLayout croix = getView().findViewById(R.id.contentCroix);
        LinearLayout chiffre = getView().findViewById(R.id.contentChiffre);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // With fill-after off, neither animation leaves its alpha applied, so the final look
        // depends entirely on the visibility the listeners set.
        fadeIn.setFillAfter(false);
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOut.setFillAfter(false);
        // Arrow panel showing: the number pad is made visible first so its fade-in can be seen,
        // and the arrow panel is hidden only when its fade-out ends.
        if (croix.getVisibility() == View.VISIBLE) {
            fadeOut.setAnimationListener(showChiffreListener);
            croix.startAnimation(fadeOut);
            chiffre.setVisibility(View.VISIBLE);
            chiffre.startAnimation(fadeIn);
        } else {
            // Here the listener hangs on the fade-in: the cross panel is made visible before it
            // fades in, and the number pad is hidden only when that animation ends.
            fadeIn.setAnimationListener(showCroixListener);
            croix.setVisibility(View.VISIBLE);
            croix.startAnimation(fadeIn);
            chiffre.startAnimation(fadeOut);
        }
    }

    /**
     * Bound only if the toggle button exists; it sends no command and does not count toward ads.
     */
    private void onToggleClick(View view) {
        toggleContentViews();
    }

    /**
     * Sends the same keyBack command as onReturnClick, so the exit and return buttons behave the
     * same.
     */
    private void onExitClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyBack();
        }
    }

    private void onRedClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyRed();
        }
    }

    private void onGreenClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyGreen();
        }
    }

    private void onYellowClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyYellow();
        }
    }

    private void onBlueClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyBlue();
        }
    }

    private void onChannelUpClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().channelUp();
        }
    }

    private void onChannelDownClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().channelDown();
        }
    }

    /**
     * Volume buttons skip tickAdCounter, so repeated volume presses never bring up an ad.
     */
    private void onVolumeUpClick(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().volumeUp();
        }
    }

    private void onVolumeDownClick(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().volumeDown();
        }
    }

    private void onMuteClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().mute();
        }
    }

    private void onMenuClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().menu();
        }
    }

    private void onInfoClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().info();
        }
    }

    private void onSourceClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().source();
        }
    }

    private void onHomeClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().home();
        }
    }

    private void onRecordClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().record();
        }
    }

    private void onPlayClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().play();
        }
    }

    private void onPauseClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().pause();
        }
    }

    private void onStopClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().stop();
        }
    }

    private void onPowerClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().power();
        }
    }

    private void onRewindClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().rewind();
        }
    }

    private void onForwardClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().forward();
        }
    }

    /**
     * Digit buttons also skip the ad counter; only the command check applies.
     */
    private void onPad1Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit1();
        }
    }

    /**
     * Sends menu(), the same command as onMenuClick, so the options and menu buttons have the same
     * effect.
     */
    private void onOptionsClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().menu();
        }
    }

    private void onPad2Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit2();
        }
    }

    private void onPad3Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit3();
        }
    }

    private void onPad4Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit4();
        }
    }

    private void onPad5Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit5();
        }
    }

    private void onPad6Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit6();
        }
    }

    private void onPad7Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit7();
        }
    }

    private void onPad8Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit8();
        }
    }

    private void onPad9Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit9();
        }
    }

    private void onPad0Click(View view) {
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().digit0();
        }
    }

    /**
     * Counts toward ads and sends keyBack, which makes it identical to onExitClick.
     */
    private void onReturnClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyBack();
        }
    }


    private void onArrowUpClick(View view) {
        tickAdCounter();
        if (HttpClientFactory.INSTANCE.canSendCommand(getContext(), vibrationEnabled)) {
            RemoteController.INSTANCE.getRemote().keyUp();
        }
    }

    /**
     * Called both from the refresh menu item and from the search broadcast, and opens at most one
     * activity.
     */
    public void openRemoteSearch() {
        // When device selection is required, the search path is skipped entirely and
        // SelectActivity opens instead.
        if (PreferencesHelper.getInstance(getContext()).isDeviceSelectionRequired()) {
            startActivity(new Intent(getActivity(), SelectActivity.class));
        } else {
            // If canSearch returns false, nothing opens and no message is shown from here.
            if (HttpClientFactory.INSTANCE.canSearch(getActivity())) {
                final Bundle args = new Bundle();
                // The stored IP is passed only in manual Wi-Fi mode, and only when it is neither
                // "1" nor empty. In every other case the bundle stays empty and SearchActivity
                // starts without an IP extra.
                if ("Manu".equals(PreferencesHelper.getInstance(getActivity()).getValue("telec_pana", "wifi"))) {
                    String ip = PreferencesHelper.getInstance(getActivity()).getValue("telec_pana", "ip");
                    if (!"1".equals(ip) && !"".equals(ip)) {
                        args.putString("IP", ip);
                    }
                }
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }
        }
    }

    /**
     * The menu is inflated before calling super; the refresh item it provides is the one that
     * onPrepareOptionsMenu and onOptionsItemSelected look up.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_without_buy, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.telecommande, container, false);
    }

    /**
     * Undoes the registration from onViewCreated so the receiver stops getting broadcasts once the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        try {
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.broadcastReceiver);
            }
        } catch (IllegalArgumentException e) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is logged and teardown continues.
            e.printStackTrace();
        }
        // super runs last, so the activity lookup above still happens while the fragment holds its
        // activity.
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            openRemoteSearch();
            return true;
        }
        // Returning false for any other item lets the activity or other fragments handle it.
        return false;
    }

    /**
     * Called again after invalidateOptionsMenu in onResume, so the link icon matches the
     * connection state each time the screen returns.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem connectedMenu = menu.findItem(R.id.action_refresh);
        // findItem must return the refresh item from menu_without_buy; if the item were missing,
        // the setIcon call would fail.
        if (HttpClientFactory.INSTANCE.isConnected(getActivity())) {
            connectedMenu.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_baseline_link_144));
        } else {
            connectedMenu.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_baseline_link_off_144));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are loaded only when the click threshold is below 100, so a threshold of 100 or more
        // never loads an ad, and tickAdCounter then finds nothing to show.
        if (AdManager.Companion.getInterstitialAd() < 100) {
            loadInterstitialAd();
        }

        // Forces onPrepareOptionsMenu to run again so the connection icon is updated.
        requireActivity().invalidateOptionsMenu();
        // Binding happens here rather than in onViewCreated, so the vibration preference is reread
        // each time the fragment resumes.
        bindButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        // One filter carries both actions, so a single receiver handles search requests and
        // Panasonic initialisation.
        IntentFilter filter = new IntentFilter("com.remote.universal.REMOTE_SEARCH");
        filter.addAction("com.remote.universal.INIT_PANASONIC_ANDROID");
        // A LocalBroadcastManager registration only receives broadcasts sent through the same
        // manager inside this app; it is paired with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.broadcastReceiver, filter);
    }
}
