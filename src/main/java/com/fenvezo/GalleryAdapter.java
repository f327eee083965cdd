/*
 * Fills a grid from four parallel arrays of file paths, names, dates and sizes, all indexed by
 * position. filePaths sets the item count, so the other arrays must be at least as long. Each cell
 * shows name, date, size and a type icon. Tapping a cell opens a PDF in an external viewer or
 * shows the image in one preview dialog, built by the constructor and shared by all cells. A
 * per-cell button sends the file through a share chooser and is visible only while external
 * storage is mounted. The type comes from whether the name contains "jpg", "png" or "pdf".
 */
package com.fenvezo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class GalleryAdapter extends BaseAdapter {

    Dialog previewDialog;
    private Activity activity;
    private String[] filePaths;
    private String[]fileNames, fileDates,fileSizes;

    /**
     * Static, so every adapter instance shares it and the latest constructor call overwrites it.
     */
    private static LayoutInflater inflater=null;
    ImageView previewImage;
    TextView errorText;
    private Boolean storageMounted;

    public GalleryAdapter(Activity a, String[] p, String[] n, String[] d, String[] s) {
        activity = a;
        filePaths=p;
        fileNames=n;
        fileDates=d;
        fileSizes=s;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // One dialog serves all cells; each tap resets its image view and error text before the
        // dialog is reused.
        previewDialog = new Dialog(a);
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previewDialog.setContentView(R.layout.download_dialogbox);
        previewImage =(ImageView) previewDialog.findViewById(R.id.downloadView);

        errorText= (TextView)previewDialog.findViewById(R.id.pdfError);
        // Hidden by default; the PDF branch makes it visible only when no viewer app is found.
        errorText.setVisibility(View.GONE);


        Button done =(Button) previewDialog.findViewById(R.id.doneBTN);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the bitmap drops the reference to the decoded image when the dialog
                // closes.
                previewImage.setImageBitmap(null);
                previewDialog.dismiss();
            }
        });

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

    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Recycled views are reused as they are, so every text, icon and listener below is set
        // again for the new position.
        if (convertView == null)
            vi = inflater.inflate(R.layout.gridview_item, null);

        TextView t = (TextView) vi.findViewById(R.id.nameTXT);
        TextView d = (TextView) vi.findViewById(R.id.dateTXT);
        TextView s = (TextView) vi.findViewById(R.id.sizeTXT);

                Typeface face = Typeface.createFromAsset(activity.getAssets(),"fonts/oxygen_regular.ttf");
                d.setTypeface(face);
                s.setTypeface(face);

                Typeface bold = Typeface.createFromAsset(activity.getAssets(),"fonts/oxygen_bold.ttf");
                t.setTypeface(bold);




        RelativeLayout rl = (RelativeLayout) vi.findViewById(R.id.rootLayout);
        // position is final, so the listener uses the index this cell was last filled with; a
        // recycled cell gets a fresh listener on each getView call.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                previewImage.setImageBitmap(null);

                // This is a substring test, so a name such as "pdf_logo.png" also takes this
                // branch.
                if (fileNames[position].contains("pdf")) {

                    Uri path = Uri.fromFile(new File(filePaths[position]));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(path, "application/pdf");

                    try {
                        activity.startActivity(intent);
                        // The viewer shows the file; the preview dialog stays closed.
                        return;
                    } catch (ActivityNotFoundException e) {

                        // When no viewer is found, execution goes on to show() below, so the
                        // dialog opens with an empty image. The error text is also visible, but
                        // only if the exception message contains the text checked next.
                        System.out.println("exception in imageView: " + e);

                        // instruct the user to install a PDF reader here, or something
                        if (e.toString().contains("No Activity found")) {
                            errorText.setVisibility(View.VISIBLE);

                            // Replaces the Done handler on the shared dialog, so from then on the
                            // button only dismisses and no longer clears the image.
                            Button done = (Button) previewDialog.findViewById(R.id.doneBTN);
                            done.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    previewDialog.dismiss();
                                }
                            });
                        }
                    }

                } else {
                    errorText.setVisibility(View.GONE);


                    File imageFile = new File(filePaths[position]);
                    // decodeFile returns null when the file cannot be decoded, which leaves the
                    // preview blank instead of throwing.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    System.out.println("imageFile.getAbsolutePath: "+imageFile.getAbsolutePath());
                    previewImage.setImageBitmap(bitmap);
                }
                // Skips show() once the activity is finishing, so the dialog is not attached to a
                // window that is going away.
                if(!activity.isFinishing())previewDialog.show();
            }

        });

        // Checked on every getView call, so the share button follows the storage state as cells
        // are redrawn.
        storageMounted = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
        ImageButton EML = (ImageButton) vi.findViewById(R.id.emBTN);
        if(storageMounted==true){
            EML.setVisibility(View.VISIBLE);
        }

        else if(storageMounted==false){
            EML.setVisibility(View.INVISIBLE);
        }



        EML.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("EMAIL FROM STORAGE: "+filePaths[position]);
                System.out.println("EMAIL FILE NAME: "+fileNames[position]);

                String data = filePaths[position];
                String file =fileNames[position];
                String extension="";
                // Uses the same substring test as the icon code below, in the order jpg, png, pdf.
                // A name matching none leaves the extension empty, which gives the type "image/".
                if(file.indexOf("jpg") != -1){
                    extension="jpg";
                }
                else if (file.indexOf("png") != -1){
                    extension="png";
                }
                else if(file.indexOf("pdf") != -1){
                    extension="pdf";
                }



                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL,new String[]{""});
                i.putExtra(Intent.EXTRA_SUBJECT, "My FenveZo Logo");
                i.putExtra(Intent.EXTRA_TEXT, "This is my Design Mantic Logo ...");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if(extension.equals("pdf")){
                    System.out.println("THIS IS A PDF ATTACHMENT");
                    i.setType("application/pdf");
                }
                else {
                    i.setType("image/" + extension);
                }
                File file2 = new File(data);

                System.out.println("EMAIL POSITION1111: "+filePaths[position]);
                Uri fileUri = Uri.fromFile(file2);
                  i.putExtra(Intent.EXTRA_STREAM, fileUri);
                activity.startActivity(Intent.createChooser(i, "Send mail"));
            }
        });

        ImageView image=(ImageView)vi.findViewById(R.id.image);

        t.setText(fileNames[position]);

        d.setText("Download On:" + fileDates[position]);
        // The size is shown with ".0 (KB) (approx)" appended, e.g. "12" displays as "Size:12.0
        // (KB) (approx)".
        s.setText("Size:" + fileSizes[position]+".0 (KB) (approx)");

        String extension="";
        if(fileNames[position].indexOf("jpg") != -1){
            extension="jpg";
        }
        else if (fileNames[position].indexOf("png") != -1){
            extension="png";
        }
        else if(fileNames[position].indexOf("pdf") != -1){
            extension="pdf";
        }


        // Builds the drawable name from the extension, e.g. "png" looks up png_icon2. With no
        // match the name is "_icon2", and getIdentifier returns 0 when no such drawable exists.
        int resID = activity.getResources().getIdentifier(extension+"_icon2" , "drawable", activity.getPackageName());
        image.setImageResource(resID);




        return vi;
    }
}
