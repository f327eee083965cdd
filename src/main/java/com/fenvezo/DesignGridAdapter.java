/*
 * Feeds a grid of design thumbnails with one cell per URL, and tags each image with the design tag
 * at the same position. getView reuses or inflates a cell, cancels the loader kept on that cell,
 * sizes the image from the given width and height, and starts a ThumbnailLoader for non-empty
 * URLs. A tap opens DesignStudioActivity with a studio URL built from the base URL, device id,
 * encoded company name and slogan, and the tapped tag. A long press shows a fullscreen dialog
 * whose buttons close it, open the studio the same way, or open VariationsActivity. Both listeners
 * write the shared logoId field before they read it.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DesignGridAdapter extends BaseAdapter {
    /**
     * Its length is the grid's count, and getView indexes designTags by the same position, so
     * designTags must be at least this long.
     */
    private String[] imageUrls = {};
    private Activity activity;
    /**
     * Static, so each new adapter replaces it in its constructor with an inflater from its own
     * activity.
     */
    private static LayoutInflater inflater = null;
    private int width;
    private int height;
    /**
     * Tag strings placed on the images; an empty tag makes both the tap and long-press listeners
     * do nothing.
     */
    private String[] designTags;
    /**
     * Supplies baseUrl, the start of every studio URL built below.
     */
    ActivityHelper networkHelper;
    String companyName;
    String companySlogan;
    /**
     * Set from the pressed image's tag, then read by the studio and variations button handlers
     * that run later.
     */
    String logoId;

    String accessToken;
    String deviceId = "";
    /**
     * Holds the dialog from the latest long press so its button handlers can dismiss it.
     */
    Dialog dialog;

    /**
     * w and h are the area each cell divides: w=1080, h=1920 gives every image 360 by 480 pixels.
     */
    public DesignGridAdapter(Activity a, String[] d, String[] designTags, String name, String slogan, String devId, String tk, int w, int h) {
        this.activity = a;
        this.imageUrls = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.designTags = designTags;
        this.companyName = name;
        this.companySlogan = slogan;
        this.width = w;
        this.height = h;
        this.accessToken = tk;
        this.deviceId = devId;
        this.networkHelper = new ActivityHelper(activity);
    }

    public int getCount() {
        System.out.println("filepath.length in gallery gridview adapter: "+imageUrls.length);
        return imageUrls.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when the grid offers one, so its old tag may still hold a loader.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.gallery_gridview, null);
        ImageView image = (ImageView)vi.findViewById(R.id.imageView);
        image.setOnClickListener(clickListener);
        image.setOnLongClickListener(longClickListener);
        // The design tag sits on the image, not the cell, because the cell's own tag is kept for
        // the loader.
        image.setTag(designTags[position]);
        // A recycled cell cancels the load that its earlier design started and drops its image.
        if (vi.getTag() != null) {
            ((ThumbnailLoader) vi.getTag()).cancel(true);
        }
        image.setImageDrawable(null);
        // An empty URL leaves the cell without an image and starts no loader.
        if(!imageUrls[position].equals("")){
            ThumbnailLoader loader = new ThumbnailLoader(imageUrls[position], activity);
            // Storing the loader on the cell lets the cancel step above find it when this cell is
            // reused for another position.
            vi.setTag(loader);
            loader.execute(image);
        }

        // Integer division drops remainders; for example, width 1000 gives 333-pixel columns.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (width/3, height/4);
        image.setLayoutParams(params);
        return vi;
    }

    /**
     * Returning true consumes the long press, so the tap listener does not also fire afterwards,
     * even when the tag is empty.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if (!v.getTag().toString().equals("")) {
                // No dialog is built for an activity that is already closing.
                if (!activity.isFinishing()) {
                    dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setContentView(R.layout.variations_dialogbox);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xB2000000));
                    dialog.show();

                    // logoId is set once per long press, so both buttons act on the design that
                    // was pressed.
                    logoId = v.getTag().toString();

                    Button btnClose = (Button) dialog.findViewById(R.id
                            .closeBtn);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Button btnStudio = (Button) dialog.findViewById(R.id.studioBtn);
                    btnStudio.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            System.out.println("Received :" + companyName + "/" + companySlogan + "/" + logoId);
                            dialog.dismiss();
                            Intent intent = new Intent(activity, DesignStudioActivity.class);
                            // Marks the gallery as the screen the studio was opened from.
                            intent.putExtra("prevActivity", "gallery");
                            System.out.println("prevActivity:" + "gallery");
                            // Company name and slogan are form-encoded into the query.
                            intent.putExtra("studioUrl", networkHelper.baseUrl + "/api/design_studio?" + "device_id=" + deviceId + "&company=" + ActivityHelper.encodeFormValue(companyName) + "&slogan=" + ActivityHelper.encodeFormValue(companySlogan) + "&design=" + logoId);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });



                    Button btnVar = (Button) dialog.findViewById(R.id.varBtn);
                    btnVar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Unlike the studio URL, the variations screen gets the raw name,
                            // slogan and design id as separate extras.
                            Intent intent = new Intent(activity, VariationsActivity.class);
                            intent.putExtra("companyName", companyName);
                            intent.putExtra("companySlogan", companySlogan);
                            intent.putExtra("logoId", logoId);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });
                }
            }
            return true;
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Empty tags are ignored, matching the long-press check.
            if(!v.getTag().toString().equals("")){
                Intent intent = new Intent(activity, DesignStudioActivity.class);
                logoId = v.getTag().toString();
                intent.putExtra("prevActivity", "gallery");
                // The URL takes the form
                // base/api/design_studio?device_id=<id>&company=<encoded>&slogan=<encoded>&design=<tag>;
                // the device id and tag are appended without encoding.
                intent.putExtra("studioUrl", networkHelper.baseUrl + "/api/design_studio?" + "device_id=" + deviceId + "&company=" + ActivityHelper.encodeFormValue(companyName) + "&slogan=" + ActivityHelper.encodeFormValue(companySlogan) + "&design=" + logoId);
                System.out.println("studioUrl: " + networkHelper.baseUrl + "/api/design_studio?" + "device_id=" + deviceId + "&company=" + ActivityHelper.encodeFormValue(companyName) + "&slogan=" + ActivityHelper.encodeFormValue(companySlogan) + "&design=" + logoId);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    };
}
