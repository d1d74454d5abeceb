/*
 * Hosts the four-tab home screen, switching tabs by hiding and showing fragments in one container,
 * and offers share and interstitial-ad actions through public methods. onCreate may show a remote
 * recommendation once per description. It then wires each tab to switchTab, picks up any fragments
 * the fragment manager restored and opens tab 0. switchTab adds each fragment lazily under a fixed
 * tag, hides the others, recolors the tab bar and sets the status bar style. showAlert builds a
 * share action sheet whose entries map by position to callbacks that send an image to Weixin or
 * save it to the album.
 */
package com.welbelix.qianming;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.loveplusplus.update.UpdateDialog;
import com.welbelix.lib.MMAlert;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.UserDefaults;
import com.welbelix.lib.WeixinManager;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

    private LinearLayout tab1, tab2, tab3, tab4;
    private ImageView imageview1, imageview2, imageview3, imageview4;
    private TextView textview1, textview2, textview3, textview4;
    /**
     * Each fragment field stays null until its tab is first shown or a restored instance is found
     * by tag, and hideFragmentExcept skips null ones.
     */
    private DesignFragment designFragment = null;
    private SignatureFragment sigFragment = null;
    private SearchFragment searchFragment = null;
    private SettingFragment settingFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(this.getWindow(),true);
        setContentView(R.layout.activity_main);

        RateManager.sharedManager().updateRate(this);
        // Show the remote recommendation once per distinct description
        if (!RemoteManager.sharedManager().inReview()){
            // The description and the URL must both be non-empty, or no recommendation is shown.
            if (RemoteManager.sharedManager().recommandDesc().length() > 0 && RemoteManager.sharedManager().recommandUrl().length() > 0){
                String strUpdateHint = UserDefaults.standardUserDefaults().stringForKey("recommand_hint","");
                // The comparison ignores case, so a description that changes only in letter case
                // is not shown again.
                if (!strUpdateHint.equalsIgnoreCase(RemoteManager.sharedManager().recommandDesc())){
                    // The description is recorded when it is shown, so the same description never
                    // opens the dialog on a later create.
                    UserDefaults.standardUserDefaults().setObject("recommand_hint",RemoteManager.sharedManager().recommandDesc());
                    UpdateDialog.show2(this,"提示",RemoteManager.sharedManager().recommandDesc(),RemoteManager.sharedManager().recommandUrl());
                }
            }
        }

        // These lookups must run before switchTab is first called, because switchTab dereferences
        // the image and text views.
        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab3 = (LinearLayout) findViewById(R.id.tab3);
        tab4 = (LinearLayout) findViewById(R.id.tab4);
        imageview1 = (ImageView)findViewById(R.id.tab1_image);
        imageview2 = (ImageView)findViewById(R.id.tab2_image);
        imageview3 = (ImageView)findViewById(R.id.tab3_image);
        imageview4 = (ImageView)findViewById(R.id.tab4_image);
        textview1 = (TextView)findViewById(R.id.tab1_text);
        textview2 = (TextView)findViewById(R.id.tab2_text);
        textview3 = (TextView)findViewById(R.id.tab3_text);
        textview4 = (TextView)findViewById(R.id.tab4_text);

        // Each tab maps to a fixed index from 0 to 3, the same numbering used by
        // hideFragmentExcept and switchTab.
        tab1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchTab(0);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchTab(1);
            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchTab(2);
            }
        });
        tab4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchTab(3);
            }
        });

        // Tab 0 opens on every create. Fragments restored by the fragment manager are looked up by
        // tag, so switchTab hides them and reuses them rather than adding them twice.
        FragmentManager m = getSupportFragmentManager();
        designFragment = (DesignFragment) m.findFragmentByTag("design");
        sigFragment = (SignatureFragment) m.findFragmentByTag("sig");
        searchFragment = (SearchFragment) m.findFragmentByTag("search");
        settingFragment = (SettingFragment) m.findFragmentByTag("setting");
        switchTab(0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queues a hide for every existing fragment except the one at index, on the caller's
     * transaction, and nothing applies until that transaction commits. An index outside 0 to 3,
     * such as -1, hides all four.
     */
    private void hideFragmentExcept(int index,FragmentTransaction transaction){
        if (index != 0 && designFragment != null){
            transaction.hide(designFragment);
        }
        if (index != 1 && sigFragment != null){
            transaction.hide(sigFragment);
        }
        if (index != 2 && searchFragment != null){
            transaction.hide(searchFragment);
        }
        if (index != 3 && settingFragment != null){
            transaction.hide(settingFragment);
        }
    }

    /**
     * Shows tab pos (0 design, 1 signature, 2 search, 3 settings) in one transaction. Tabs 0 and 2
     * get setLightStatusBar false, tabs 1 and 3 get true, and all four keep the bar translucent.
     */
    public void switchTab(int pos)
    {
        if (pos == 0 || pos == 2){
            StatusBarCompat.setTranslucent(this.getWindow(),true);
            StatusBarCompat.setLightStatusBar(this.getWindow(),false);
        }
        else{
            StatusBarCompat.setTranslucent(this.getWindow(),true);
            StatusBarCompat.setLightStatusBar(this.getWindow(),true);
        }
        // Any exception thrown inside this block is caught and dropped, and if it comes before the
        // commit no fragment change is applied.
        try{
            FragmentManager m = getSupportFragmentManager();
            FragmentTransaction transaction = m.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            hideFragmentExcept(pos,transaction);
            if (pos == 0){
                // Looking the fragment up by tag rather than trusting the field means a fragment
                // already held by the manager is reused and never added twice.
                designFragment = (DesignFragment)m.findFragmentByTag("design");
                if (designFragment == null){
                    // The fragment is created only on its first visit and later switches just show
                    // it, so its view state survives tab changes.
                    designFragment = new DesignFragment();
                    transaction.add(R.id.content, designFragment,"design");
                }
                transaction.show(designFragment);
            }
            if (pos == 1){
                sigFragment = (SignatureFragment) m.findFragmentByTag("sig");
                if (sigFragment == null) {
                    sigFragment = new SignatureFragment();
                    transaction.add(R.id.content, sigFragment, "sig");
                }
                transaction.show(sigFragment);
            }
            if (pos == 2){
                searchFragment = (SearchFragment) m.findFragmentByTag("search");
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    transaction.add(R.id.content, searchFragment, "search");
                }
                transaction.show(searchFragment);
            }
            if (pos == 3){
                settingFragment = (SettingFragment) m.findFragmentByTag("setting");
                if (settingFragment == null){
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.content,settingFragment,"setting");
                }
                transaction.show(settingFragment);
            }

            // A tab item gets its selected icon and color only when its index equals pos. For pos
            // 2, only the third item is highlighted and the other three revert.
            imageview1.setImageResource((pos==0)?R.mipmap.tab_icon_design2:R.mipmap.tab_icon_design);
            textview1.setTextColor((pos==0)?0xFF1565D0:0xFF6D6D7B);
            imageview2.setImageResource((pos==1)?R.mipmap.tab_icon_sig2:R.mipmap.tab_icon_sig);
            textview2.setTextColor((pos==1)?0xFF1565D0:0xFF6D6D7B);
            imageview3.setImageResource((pos==2)?R.mipmap.tab_icon_search2:R.mipmap.tab_icon_search);
            textview3.setTextColor((pos==2)?0xFF1565D0:0xFF6D6D7B);
            imageview4.setImageResource((pos==3)?R.mipmap.tab_icon_settings2:R.mipmap.tab_icon_settings);
            textview4.setTextColor((pos==3)?0xFF1565D0:0xFF6D6D7B);
            // commitAllowingStateLoss lets a switch run even after the activity has saved its
            // state, but that change can be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // This call is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        // Weixin registration and the remote config refresh run on every resume, not only at
        // creation.
        WeixinManager.sharedManager().regWeixin(this);
        RemoteManager.sharedManager().updateConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Created lazily by getIAD and shared by showAD and showAsPopup. Each of those calls replaces
     * the listener, so only the latest request decides how the ad is displayed.
     */
    InterstitialAD iad = null;

    private InterstitialAD getIAD() {
        if (iad == null) {
            iad = new InterstitialAD(this, "YOUR_APP_ID", "YOUR_POS_ID");
        }
        return iad;
    }

    /**
     * Loads an ad and calls show once it arrives. When no ad is available onNoAD does nothing, so
     * the call has no visible effect.
     */
    public void showAD(){
        getIAD().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADReceive() {
                iad.show();
            }
        });
        // Reading iad directly is valid here because getIAD has just set it.
        iad.loadAD();
    }

    private void showAsPopup() {

        getIAD().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADReceive() {
                // The popup form is the only difference from showAD.
                iad.showAsPopupWindow();
            }
        });
        iad.loadAD();
    }

    /**
     * Builds a three-entry share sheet alongside a parallel list of callbacks. The chosen entry's
     * index selects the callback at the same position, so items and callbackList must always be
     * appended in matching order.
     */
    public void showAlert(final String imageUrl){
        final List<MMAlert.ItemType> items = new ArrayList<MMAlert.ItemType>();
        final List<Operator> callbackList = new ArrayList<Operator>();
        MMAlert.ItemType item = MMAlert.newItemType();
        item.item = getResources().getString(R.string.home_menu_weixin);
        item.iconId = R.drawable.actionsheet_sendicon_weiixn;
        items.add(item);
        callbackList.add(new Operator() {
            @Override
            public void work() {
                sendCurrentGifToWeixin(imageUrl);
            }
        });

        item = MMAlert.newItemType();
        item.item = getResources().getString(R.string.home_menu_square);
        item.iconId = R.drawable.actionsheet_sendicon_square;
        items.add(item);
        callbackList.add(new Operator() {
            @Override
            public void work() {
                sendCurrentGifToSquare(imageUrl);
            }
        });
        item = MMAlert.newItemType();
        item.item = "保存到相册";
        item.iconId = R.mipmap.edit_save_btn;
        items.add(item);

        callbackList.add(new Operator() {
            @Override
            public void work() {
                saveToAlbum(imageUrl);
            }
        });
        MMAlert.ItemType []itemArray = new MMAlert.ItemType[items.size()];
        items.toArray(itemArray);

        MMAlert.showAlert(MainActivity.this, getResources().getString(R.string.home_menu_share),
                MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_ICON, itemArray,
                null, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // With three callbacks, an index of 3 or higher is ignored rather than
                        // throwing.
                        if (whichButton < callbackList.size()){
                            Operator op = callbackList.get(whichButton);
                            op.work();
                        }
                    }
                });
    }

    /**
     * Inserts the image file at imageUrl into the system image store with an empty title and
     * description, then shows a toast. Any failure is caught silently, so no toast appears on
     * error.
     */
    public void saveToAlbum(String imageUrl){
        try{

            MediaStore.Images.Media.insertImage(this.getContentResolver(), imageUrl, "", "");
            Toast.makeText(this,"保存成功", Toast.LENGTH_LONG).show();
        }
        catch(Throwable e){

        }
    }

    private void sendCurrentGifToWeixin(String imageUrl){
        // Weixin sharing and Square sharing both go through sendImageToWeixin and differ only in
        // the flag, which is false here and true in sendCurrentGifToSquare.
        WeixinManager.sharedManager().sendImageToWeixin(false,imageUrl);

    }

    private void sendCurrentGifToSquare(String imageUrl){
        WeixinManager.sharedManager().sendImageToWeixin(true,imageUrl);
    }

    /**
     * A zero-argument callback that binds each action-sheet entry to its action.
     */
    public interface Operator{
        public void work();
    }
    /**
     * Returns true without inflating any menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
