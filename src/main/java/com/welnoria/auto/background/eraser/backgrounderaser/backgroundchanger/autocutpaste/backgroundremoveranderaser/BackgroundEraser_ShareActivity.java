/*
 * Shows the finished image and lets the user share it or leave. onCreate inflates the layout,
 * initViews registers this activity as the click listener of every button and loads the preview
 * from the "uri" extra with Glide, and then a banner ad is added to the banner container. Every
 * click goes through onClick. It builds an ACTION_SEND image intent carrying promotional text and
 * a FileProvider content URI for AddBackgroundActivity.savedFile, then either navigates away or
 * sends that intent to one app package or to a chooser.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;

import com.bumptech.glide.Glide;

public class BackgroundEraser_ShareActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView backButton;
    public ImageView homeButton;
    public ImageView whatsAppButton;
    public ImageView twitterButton;
    public ImageView instagramButton;
    public ImageView facebookButton;
    public ImageView shareMoreButton;
    public ImageView finalImage;

    /**
     * Must run after setContentView, as onCreate does, because findViewById only finds these views
     * once the layout is inflated. Each button shares the single onClick below, which tells them
     * apart by view id.
     */
    public final void initViews() {
        this.backButton = (ImageView) findViewById(R.id.ic_back);
        this.backButton.setOnClickListener(this);

        this.finalImage = (ImageView) findViewById(R.id.finalimg);
        // Preview comes from the "uri" extra, but every share sends the file at
        // AddBackgroundActivity.savedFile, so the two can differ if that static field changes.
        String imageUri = getIntent().getStringExtra("uri");
        // Glide loads the image in the background and sets it into finalImage when ready; passing
        // the activity ties the request to this screen's lifecycle.
        Glide.with(BackgroundEraser_ShareActivity.this).load(imageUri).into(this.finalImage);

        this.homeButton = (ImageView) findViewById(R.id.home);
        this.homeButton.setOnClickListener(this);
        this.whatsAppButton = (ImageView) findViewById(R.id.iv_whatsapp);
        this.whatsAppButton.setOnClickListener(this);
        this.twitterButton = (ImageView) findViewById(R.id.iv_twitt);
        this.twitterButton.setOnClickListener(this);
        this.instagramButton = (ImageView) findViewById(R.id.iv_instagram);
        this.instagramButton.setOnClickListener(this);
        this.facebookButton = (ImageView) findViewById(R.id.iv_facebook);
        this.facebookButton.setOnClickListener(this);
        this.shareMoreButton = (ImageView) findViewById(R.id.iv_Share_More);
        this.shareMoreButton.setOnClickListener(this);
    }

    /**
     * Creates a 90-dp-high banner whose placement id comes from the banner_fb2 string resource,
     * starts its load and appends it to the given container. All four listener callbacks are
     * empty, so errors, clicks and impressions cause no reaction here.
     */
    public void loadBannerAd(final Activity activity, final LinearLayout linearLayout) {

        AdView adView = new AdView(activity, activity.getString(R.string.banner_fb2), AdSize.BANNER_HEIGHT_90);
        adView.loadAd();
        adView.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                }
        });
        // The view is added straight away, so the container holds the banner whether or not the
        // load later succeeds.
        linearLayout.addView(adView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bgeraser_activity_share);
        initViews();
        loadBannerAd(this, (LinearLayout) findViewById(R.id.banner_container));
    }

    public void onClick(View v) {
         // The share intent is built before the switch, so the back and home buttons also build it
         // and resolve a FileProvider URI; if savedFile does not resolve to a path under the
         // provider's configured roots, getUriForFile throws and even those buttons fail.
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The text is the app name followed by a store listing address built from this
                // app's package name at runtime.
                shareIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.app_name) + " Created By : " + "https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName() + "&hl=en");
                // The authority string must match a provider declared for this app, otherwise
                // getUriForFile throws.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(BackgroundEraser_ShareActivity.this, "com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.provider", new File(String.valueOf(AddBackgroundActivity.savedFile))));
        switch (v.getId()) {
            case R.id.ic_back:
                onBackPressed();
                break;
            case R.id.home:
                // MainActivity is started without finishing this screen, so this screen stays on
                // the back stack beneath it.
                startActivity(new Intent(BackgroundEraser_ShareActivity.this, MainActivity.class));
                break;
            case R.id.iv_whatsapp:
                // setPackage limits the intent to one app package; if that app is missing,
                // startActivity throws, and the catch turns this into a toast. The next three
                // cases follow the same pattern with other packages.
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_twitt:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_instagram:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_facebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_Share_More:
                // Rebuilds the same kind of intent with no package set and wraps it in a chooser,
                // so the user can pick any app that accepts an image.
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.app_name) + " Create By : " + "https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName() + "&hl=en");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(BackgroundEraser_ShareActivity.this, "com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.provider", new File(String.valueOf(AddBackgroundActivity.savedFile))));
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;

        }
    }
}
