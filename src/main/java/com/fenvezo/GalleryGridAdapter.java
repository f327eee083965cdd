/*
 * Shows a grid of thumbnails loaded from file paths, tagging each image with its item name. A tap
 * checks the network. When it is available, the tap opens MyDesignLargeActivity with the full
 * path, name and order arrays as string lists, the state value, and the tapped name as logoId.
 * Without a network, it shows an alert unless the activity is finishing.
 */
package com.fenvezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class GalleryGridAdapter extends BaseAdapter {
    private Activity activity;
    private String[] filePaths;
    private String[] itemNames;
    private String[] orderIds;
    /**
     * Passed through unchanged as the "state" extra on every tap.
     */
    private Integer state;
    /**
     * Static, so the latest constructed adapter's inflater is the one every instance uses.
     */
    private static LayoutInflater inflater = null;
    private int width;
    private int height;

    /**
     * d, n and o are parallel arrays indexed by position; n must cover every index of d, because
     * getView reads both.
     */
    public GalleryGridAdapter(Activity a, String[] d, String[] n, String[] o, Integer i, int w, int h) {
        activity = a;
        this.filePaths = d;
        this.itemNames = n;
        this.orderIds = o;
        this.width = w;
        this.height = h;
        this.activity = a;
        this.state = i;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        System.out.println("filepath.length in gallery gridview adapter: "+filePaths.length);
        return filePaths.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.gallery_gridview, null);
        ImageView image = (ImageView)vi.findViewById(R.id.imageView);
        // The item name on the tag is what the tap handler sends as logoId.
        image.setTag(itemNames[position]);
        image.setOnClickListener(itemClickListener);
        // A new loader is started on every call for this position's path.
        ThumbnailLoader loader = new ThumbnailLoader(filePaths[position], activity);
        loader.execute(image);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (width/3, height/4);
        image.setLayoutParams(params);
        return vi;
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A helper is created per tap, and used only for the network check and the alert.
            ActivityHelper networkHelper = new ActivityHelper(activity);
            if (networkHelper.isNetworkAvailable(activity)) {
                System.out.println("inside grid clickImageListener: ");
                Intent intent = new Intent(activity, MyDesignLargeActivity.class);
                ArrayList<String> itemList = new ArrayList<String>();
                // The whole arrays are sent, so the large view receives the full gallery with the
                // tapped item named separately.
                itemList.addAll(Arrays.asList(itemNames));
                intent.putStringArrayListExtra("item_list", itemList);
                ArrayList<String> orderList = new ArrayList<String>();
                orderList.addAll(Arrays.asList(orderIds));
                intent.putStringArrayListExtra("order_list", orderList);
                ArrayList<String> fileList = new ArrayList<String>();
                fileList.addAll(Arrays.asList(filePaths));
                intent.putStringArrayListExtra("file_list", fileList);
                intent.putExtra("state", state);
                intent.putExtra("logoId", v.getTag().toString());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                if (!activity.isFinishing()) {
                    networkHelper.showAlert(activity, "No Internet Connection", "This app needs internet connection, please connect and try again");
                }
            }
        }
    };
}
