/*
 * Shows a list of PicInfo images in a swipeable pager, with share and save actions. Callers use
 * startPlay, which puts the list and start index in static fields before launching the activity.
 * onCreate copies them into images and index, or finishes at once if the list is missing.
 * MyAdapter builds pages from images and reuses the page views it removes. The share button opens
 * an action sheet whose entry order matches callbacks. Each callback reloads the current page's
 * origURL through ImageLoader and passes the bitmap to shareToWeixin, shareToSquare or
 * saveToAlbum. All three write a JPEG to fileCameraPath, which getTempFile sets once in onCreate.
 */
package com.welbelix.qianming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.MMAlert;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.WeixinManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageActivity extends Activity {

    /**
     * These static fields carry the arguments from startPlay to onCreate instead of Intent extras.
     * A second startPlay before onCreate runs replaces them.
     */
    private static ArrayList<PicInfo> _param;
    private static int _index;
    /**
     * addAll copies the references into this activity's own list, so later adds or removes on the
     * caller's list do not change the page count.
     */
    ArrayList<PicInfo> images = new ArrayList<PicInfo>();
    ViewPager viewPager;
    MyAdapter myAdapter;
    BannerView bv;
    int index;
    /**
     * Every share and save in this activity writes to this same path, so each call overwrites the
     * file from the previous one.
     */
    String fileCameraPath;// 临时图片文件的本地路径

    public static void startPlay(Activity activity, ArrayList<PicInfo> images, int index) {
        _param = images;
        _index = index;
        Intent intent = new Intent(activity, ImageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);
        setContentView(R.layout.activity_image);
        // Called for its side effect of setting fileCameraPath; the returned File is not used.
        getTempFile();

        DisplayUtil.setStatusBarDark(this, true);

        if (_param == null) {
            // The process was restarted and the list handed over in startPlay is gone.
            finish();
            return;
        }
        images.addAll(_param);
        index = _index;

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        myAdapter = new MyAdapter(this);
        viewPager.setAdapter(myAdapter);
        // The adapter must be set first; otherwise, there are no pages to select.
        viewPager.setCurrentItem(index);
        
        ImageButton btn = (ImageButton)findViewById(R.id.btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        btn = (ImageButton)findViewById(R.id.btn_share);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare();
            }
        });
        
        RelativeLayout ad = (RelativeLayout)findViewById(R.id.adcontent);
        bv = new BannerView(this, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onADReceiv() {
            }
            @Override
            public void onNoAD(AdError arg0) {
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner sits at the bottom, centred horizontally, over the pager.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bv.setLayoutParams(params);
        // The banner is attached and loaded only when inReview() is false. Otherwise the whole ad
        // area is set to GONE.
        if(!RemoteManager.sharedManager().inReview()) {
            ad.addView(bv);
            bv.loadAD();
        }
        else {
            ad.setVisibility(View.GONE);
        }
    }

    /**
     * items and callbacks are filled in step, so entry i in the sheet runs callbacks.get(i).
     */
    private void onClickShare() {
        ArrayList<MMAlert.ItemType> items = new ArrayList<MMAlert.ItemType>();
        ArrayList<Operator> callbacks = new ArrayList<Operator>();

        MMAlert.ItemType item = MMAlert.newItemType();
        item.item = "微信好友";
        item.iconId = R.mipmap.share_weixin;
        items.add(item);
        callbacks.add(new Operator() {
            @Override
            public void work() {
                // The current page is read when the entry is tapped, not when the sheet is built.
                // The image is loaded again through ImageLoader, which may serve it from its
                // caches.
                ImageLoader.getInstance().loadImage(images.get(viewPager.getCurrentItem()).origURL, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String url, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                        try{
                            // Any error while sharing is swallowed, and the user gets no message.
                            shareToWeixin(bitmap);
                        }catch (Throwable e){
                        }
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });
            }
        });

        item = MMAlert.newItemType();
        item.item = "微信朋友圈";
        item.iconId = R.mipmap.share_square;
        items.add(item);
        callbacks.add(new Operator() {
            @Override
            public void work() {
                ImageLoader.getInstance().loadImage(images.get(viewPager.getCurrentItem()).origURL, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String url, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                        try{
                            shareToSquare(bitmap);
                        }catch (Throwable e){
                        }
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });
            }
        });

        item = MMAlert.newItemType();
        item.item = "保存到相册";
        item.iconId = R.mipmap.edit_save_btn;
        items.add(item);
        callbacks.add(new Operator() {
            @Override
            public void work() {
                ImageLoader.getInstance().loadImage(images.get(viewPager.getCurrentItem()).origURL, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String url, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                        try{
                            saveToAlbum(bitmap);
                        }catch (Throwable e){
                        }
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });
            }
        });

        MMAlert.ItemType[] itemsArr = new MMAlert.ItemType[items.size()];
        items.toArray(itemsArr);
        MMAlert.showAlert(this, "分享", MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_ICON, itemsArr, null, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // Indexes past the three actions are ignored.
                if (whichButton < callbacks.size()) {
                    callbacks.get(whichButton).work();
                }
            }
        });
    }

    /**
     * Encodes the whole bitmap as JPEG at quality 86 in memory; the share methods use it for the
     * thumbnail bytes.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 86, baos);
        return baos.toByteArray();
    }

    /**
     * Scales each axis on its own to reach exactly w by h. Example: 600x400 with w=300 and h=200
     * gives factors 0.5 and 0.5. A target of 0 makes createBitmap throw.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * Writes the full bitmap to fileCameraPath, then builds a thumbnail that fits in 300x300 with
     * its aspect ratio kept. Both go to WeixinManager. Example: 1200x800 gives dw=0.25 and
     * dh=0.375, so scale=0.25 and a 300x200 thumbnail. A smaller image such as 150x100 gets scale
     * 2 and is enlarged to 300x200.
     */
    public void shareToWeixin(Bitmap bitmap) {
        final int THUMB_SIZE = 300;
        int bw, bh;
        try {
            // A null bitmap throws here, and the method returns without sharing.
            bw = bitmap.getWidth();
        } catch (Throwable e1) {
            return;
        }
        double dw = (double) THUMB_SIZE / bw;
        try {
            bh = bitmap.getHeight();
        } catch (Throwable e1) {
            return;
        }
        double dh = (double) THUMB_SIZE / bh;

        double scale = 1.0;
        try {
            // The smaller factor is used, so the longer side lands on 300 and the other side fits
            // within it.
            scale = Math.min(dw, dh);
            File f = new File(fileCameraPath);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(fileCameraPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 86, fos);
            fos.close();
            bw = bitmap.getWidth();
        } catch (Throwable e1) {
            return;
        }
        // The cast truncates; for example, 1000x333 at scale 0.3 gives 300 and 99.
        bw = (int) (bw * scale);
        try {
            bh = bitmap.getHeight();
        } catch (Throwable e1) {
            return;
        }
        bh = (int) (bh * scale);
        try {
            Bitmap b = zoomBitmap(bitmap, bw, bh);
            WeixinManager.sharedManager().sendImageReqToWeixin(fileCameraPath, Bitmap2Bytes(b), "", "");
        } catch (Throwable e) {

        }
    }

    /**
     * Does the same steps as shareToWeixin and sends through sendImageReqToSquare. It does not
     * delete the file first; FileOutputStream truncates an existing file when it opens it.
     */
    public void shareToSquare(Bitmap bitmap) {
        final int THUMB_SIZE = 300;
        int bw, bh;
        try {
            bw = bitmap.getWidth();
        } catch (Throwable e1) {
            return;
        }
        double dw = (double) THUMB_SIZE / bw;
        try {
            bh = bitmap.getHeight();
        } catch (Throwable e1) {
            return;
        }
        double dh = (double) THUMB_SIZE / bh;

        double scale = 1.0;
        try {
            scale = Math.min(dw, dh);
            FileOutputStream fos = new FileOutputStream(fileCameraPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 86, fos);
            fos.close();
            bw = bitmap.getWidth();
        } catch (Throwable e1) {
            return;
        }
        bw = (int) (bw * scale);
        try {
            bh = bitmap.getHeight();
        } catch (Throwable e1) {
            return;
        }
        bh = (int) (bh * scale);
        try {
            Bitmap b = zoomBitmap(bitmap, bw, bh);
            WeixinManager.sharedManager().sendImageReqToSquare(fileCameraPath, Bitmap2Bytes(b), "", "");
        } catch (Throwable e) {

        }
    }

    /**
     * Writes the JPEG to fileCameraPath, then inserts the bitmap itself into the device's media
     * store with an empty title and description. The toast appears only if both steps succeed; any
     * failure is silent.
     */
    public void saveToAlbum(Bitmap bitmap) {
        try {
            FileOutputStream fos = new FileOutputStream(fileCameraPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 86, fos);
            fos.close();
            MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    bitmap,
                    "",
                    ""
            );
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
        } catch (Throwable e) {

        }
    }

    /**
     * 收藏或者取消收藏
     */
    public void toggleFavor(PicInfo info) {
        // Reads the current state from DataManager and applies the opposite change, so two calls
        // with the same info return it to where it started.
        if (DataManager.sharedManager().isFavored(info)) {
            DataManager.sharedManager().removeFavor(info);
            Toast.makeText(this, "成功取消收藏", Toast.LENGTH_LONG).show();
        }
        else {
            DataManager.sharedManager().addFavor(info);
            Toast.makeText(this, "成功收藏", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * The pattern yyyyMMddHHmmss gives 14 digits, so two calls within the same second produce the
     * same name. The name is appended directly to mAppPath, so that value must end with a
     * separator for the file to go inside a directory.
     */
    private File getTempFile(){
		//生成以时间戳命名的临时图片文件路径
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); 
		fileCameraPath = UIApplication.mAppPath + timeStamp + ".jpg";
		return new File(fileCameraPath);
	}
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * @description：Pager适配器
     */
    public class MyAdapter extends PagerAdapter {
        /**
         * Holds the page views that destroyItem has removed; instantiateItem takes from here
         * before inflating a new one.
         */
        ArrayList<View> mViewList = new ArrayList<View>();
        Activity activity;
        /**
         * Caches each image in memory and on disk, so paging back and the share actions' reloads
         * can reuse it.
         */
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        public MyAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {// 获得size
            return images.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {// 这个方法用来实例化页卡
            // A reused view still holds its last image, which is why the bitmap is cleared before
            // the new load starts.
            View view = null;
            if (mViewList.isEmpty()) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.image_item, null);
            } else {
                view = mViewList.remove(0);
            }

            ImageView iv = (ImageView) view.findViewById(R.id.imageview);
            iv.setImageBitmap(null);
            String url = images.get(position).origURL;
            // Loads asynchronously; the page shows nothing until the bitmap arrives.
            ImageLoader.getInstance().displayImage(url, iv, mOptions);
            ((ViewPager) container).addView(view, 0);
            // The view itself is the key object for this page, which is why isViewFromObject
            // compares the two by identity.
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {// 销毁一个页卡//删除一个位置的View
            // The view is detached and pooled, not discarded, so at most a few page views exist at
            // once.
            View view = (View) object;
            ((ViewPager) container).removeView(view);
            mViewList.add(view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, and restoreState ignores its input, so the pager keeps no adapter
            // state across recreation.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }
    
    /**
     * One action per action-sheet entry; work() runs on the thread that delivers the sheet's
     * click.
     */
    public interface Operator {
        void work();
    }
}
