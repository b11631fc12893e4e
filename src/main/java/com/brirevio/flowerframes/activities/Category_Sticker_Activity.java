/*
 * Shows sticker categories in a horizontal list and the stickers of the selected category in a
 * grid, both read from the local database through FramesDbHelper. Tapping a sticker decodes its
 * stored file, hands the drawable to TestImageCaptureActivity.loadtext_sticker and closes the
 * screen. When the selected category has no stored rows, a download panel is shown instead; its
 * button runs getStickersByCategory, which posts the category id to the server, stores each
 * returned row with flag "0" and downloads every image with PRDownloader while a progress dialog
 * counts the callbacks. The static selected_category_id and selected_category_name fields and
 * sticker_arraylist are shared by the category tap handler, the grid, the tap handler and the
 * download task. The isfinish flag, set in onStart and onStop, decides whether the task may show
 * or hide the loading dialog.
 */
package com.brirevio.flowerframes.activities;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brirevio.flowerframes.Notification.MyApplication;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.adapters.Category_Sticker_Adapter;
import com.brirevio.flowerframes.adapters.Sticker_Adapter;
import com.brirevio.flowerframes.arraylist.Category_Sticker_Arraylist;
import com.brirevio.flowerframes.arraylist.Sticker_Arraylist;
import com.brirevio.flowerframes.utility.ConnectionDetector;
import com.brirevio.flowerframes.utility.FramesDbHelper;
import com.brirevio.flowerframes.utility.GlobalFunction;
import com.brirevio.flowerframes.utility.RecyclerItemClickListener;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener;

import java.io.File;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category_Sticker_Activity extends AppCompatActivity {

    public static GridView gridView_list;
    public static ImageView iv_sticker;
    public static TextView tv_sticker_name;
    TextView tv_appname;
    public static LinearLayout ll_sticker_download;
    public static RecyclerView rv_categories;
    /**
     * Set from the first category row in onCreate and replaced on each category tap; the download
     * button reads them when it starts getStickersByCategory.
     */
    public static String selected_category_id, selected_category_name;
    TextView tv_download_all;
    ProgressBar progress_image_download;
    TextView tv_image_downloaded;
    TextView tv_images_total;
    AlertDialog alertDialog;
    LayoutInflater inflater;
    Category_Sticker_Adapter category_sticker_adapter;
    /**
     * Backs the category list; after onCreate or any category tap, exactly one entry has view_vis
     * "yes", and that is the highlighted category.
     */
    ArrayList<Category_Sticker_Arraylist> category_sticker_arraylist = new ArrayList<>();

    /**
     * Backs the sticker grid and is indexed by grid position in the tap handler; it is refilled
     * from the database on each category change and from the server response in doInBackground.
     */
    ArrayList<Sticker_Arraylist> sticker_arraylist = new ArrayList<>();

    FramesDbHelper framesDbHelper;
    GlobalFunction globalFunction;
    ConnectionDetector connectionDetector;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * imagecount counts finished download callbacks, successes and errors alike, and percentage is
     * derived from it against the list size.
     */
    int imagecount = 0, percentage;
    HttpURLConnection con;
    ImageView iv_back;
    /**
     * responseCode, status, msg, photo_url and last_synced are written by doInBackground and read
     * afterwards by onPostExecute and the download callbacks.
     */
    int responseCode;
    String status = "";
    String msg = "";
    String photo_url = "";
    String last_synced = "";
    /**
     * True between onStop and the next onStart; while true, the download task neither shows nor
     * hides the global loading dialog.
     */
    boolean isfinish;
    /**
     * Created only when ads are not removed; its listener requests a new ad after each close or
     * failed load, while showInterstitial works on MyApplication.interstitial instead.
     */
    InterstitialAd interstitial;
    /**
     * Grid position of the latest tap, read back inside the same tap handler to find the sticker
     * id.
     */
    int pos;

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the stopped state so the download task may show its dialogs again.
        isfinish = false;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme is set before the layout is inflated so that the inflated views take its
        // styles.
        setTheme(R.style.AppTheme1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_sticker_activity);

        // Column count is the screen width divided by 100dp in pixels, truncated; for example,
        // 1080 pixels at density 3 gives 1080 / 300 = 3 columns.
        float dpWidth = 100 * (getResources().getDisplayMetrics().density);
        int numOfCol = (int) ((getResources().getDisplayMetrics().widthPixels) / dpWidth);

        // Keeps the screen on while this screen is open, which also covers the time the downloads
        // run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        gridView_list = findViewById(R.id.gridView_list);
        tv_download_all = findViewById(R.id.tv_download_all);
        iv_sticker = findViewById(R.id.iv_sticker);
        tv_sticker_name = findViewById(R.id.tv_sticker_name);
        tv_appname = findViewById(R.id.tv_appname);
        ll_sticker_download = findViewById(R.id.ll_sticker_download);
        gridView_list.setNumColumns(numOfCol);

        inflater = LayoutInflater.from(Category_Sticker_Activity.this);
        sharedPreferenceManager = new SharedPreferenceManager(this);

        // The download panel starts visible; the database reads further down hide it when the
        // selected category already has stored stickers.
        ll_sticker_download.setVisibility(View.VISIBLE);

        framesDbHelper = new FramesDbHelper(this);
        framesDbHelper.openDataBase();


        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });




        // connectionDetector and globalFunction are assigned later in onCreate, but this listener
        // only runs on a click, after onCreate has finished.
        tv_download_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectingToInternet()) {
                    new getStickersByCategory(selected_category_id, selected_category_name).execute();
                } else {
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                }
            }
        });

        framesDbHelper = new FramesDbHelper(this);
        framesDbHelper.openDataBase();

        connectionDetector = new ConnectionDetector(this);

        rv_categories = findViewById(R.id.rv_categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Category_Sticker_Activity.this, LinearLayoutManager.HORIZONTAL, false);
        rv_categories.setLayoutManager(layoutManager);
        category_sticker_arraylist.clear();
        globalFunction = new GlobalFunction(this);


        // Category tap: moves the highlight, updates the header and reloads the grid from the
        // database for the tapped category.
        rv_categories.addOnItemTouchListener(new RecyclerItemClickListener(Category_Sticker_Activity.this, rv_categories, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // For taps past the third item, the list scrolls two items beyond the tapped one
                // so the following categories come into view; tapping position 5 scrolls to 7.
                if (position > 2) {
                    rv_categories.smoothScrollToPosition(position + 2);
                }

                // Every flag is cleared first, so only the tapped entry ends up marked "yes".
                for (int j = 0; j < category_sticker_arraylist.size(); j++) {
                    category_sticker_arraylist.get(j).setView_vis("no");
                }

                category_sticker_arraylist.get(position).setView_vis("yes");
                category_sticker_adapter.notifyDataSetChanged();

                selected_category_name = category_sticker_arraylist.get(position).getCategory_name();
                selected_category_id = category_sticker_arraylist.get(position).getId();

                tv_sticker_name.setText(selected_category_name);
                tv_appname.setText(selected_category_name);

                Glide.with(Category_Sticker_Activity.this).load(category_sticker_arraylist.get(position).getPhoto_url() + category_sticker_arraylist.get(position).getPhoto()).apply(new RequestOptions()).into(iv_sticker);

                System.out.println("selected cat name-->" + selected_category_name + "\t selected cat id-->" + selected_category_id);

                // Used only for the log line below.
                String path = globalFunction.getCategoryDirectorypath() + File.separator + selected_category_name + File.separator;
                System.out.println("selected path-->" + path);

                // Columns 1, 2, 4 and 6 hold id, category id, photo and category name.
                Cursor c_bycategory = framesDbHelper.getStickersbycategory(selected_category_id);
                // Cleared so stickers of the previously selected category do not stay in the grid.
                sticker_arraylist.clear();

                // A non-empty result shows the grid, and an empty one shows the download panel for
                // this category.
                if (c_bycategory != null) {
                    if (c_bycategory.getCount() > 0) {
                        ll_sticker_download.setVisibility(View.GONE);
                        gridView_list.setVisibility(View.VISIBLE);
                    } else {
                        ll_sticker_download.setVisibility(View.VISIBLE);
                        gridView_list.setVisibility(View.GONE);
                    }
                    if (c_bycategory.moveToFirst()) {
                        do {
                            String id_bycat = c_bycategory.getString(1);
                            String category_id_bycat = c_bycategory.getString(2);
                            String photo_bycat = c_bycategory.getString(4);
                            String category_name_bycat = c_bycategory.getString(6);
                            // Each row gets the folder named after its category, the same folder
                            // that onPostExecute gives to PRDownloader, so downloaded files are
                            // found there.
                            String path_bycat = globalFunction.getCategoryDirectorypath() + File.separator + category_name_bycat + File.separator;

                            sticker_arraylist.add(new Sticker_Arraylist(id_bycat, category_id_bycat, photo_bycat, path_bycat, category_name_bycat));

                        } while (c_bycategory.moveToNext());
                    }
                    c_bycategory.close();
                    // A fresh adapter is attached to the refilled list on each tap.
                    Sticker_Adapter adapter = new Sticker_Adapter(Category_Sticker_Activity.this, sticker_arraylist);
                    gridView_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    // A null cursor is treated like an empty category and shows the download
                    // panel.
                    ll_sticker_download.setVisibility(View.VISIBLE);
                    gridView_list.setVisibility(View.GONE);
                }

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        // Category rows: column 1 is the id, column 3 the image file name and column 5 the
        // category name.
        Cursor c = framesDbHelper.getStickercategory();

        if (c != null) {

            category_sticker_arraylist.clear();

            if (c.moveToFirst()) {
                do {
                    String id = c.getString(1);
                    String imagename = c.getString(3);
                    String categoryname = c.getString(5);

                    String path_category = globalFunction.getCategoryDirectorypath() + File.separator;

                    // The first row becomes the initial selection: its name fills the header, its
                    // image is loaded from the category directory, and it is the only one marked
                    // "yes".
                    if (c.isFirst()) {
                        selected_category_name = categoryname;
                        selected_category_id = id;

                        tv_sticker_name.setText(selected_category_name);
                        tv_appname.setText(selected_category_name);

                        Glide.with(this).load(path_category + imagename).apply(new RequestOptions()).into(iv_sticker);

                        category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, categoryname, imagename, "yes", path_category));
                    } else {
                        category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, categoryname, imagename, "no", path_category));
                    }
                } while (c.moveToNext());
            }
        }


        // If the category cursor was null or empty, selected_category_id keeps whatever value the
        // static field already held, which is null on first use.
        Cursor c_bycategory = framesDbHelper.getStickersbycategory(selected_category_id);
        sticker_arraylist.clear();

        if (c_bycategory != null) {

            sticker_arraylist.clear();

            if (c_bycategory.getCount() > 0) {
                ll_sticker_download.setVisibility(View.GONE);
                gridView_list.setVisibility(View.VISIBLE);
            } else {
                ll_sticker_download.setVisibility(View.VISIBLE);
                gridView_list.setVisibility(View.GONE);
            }

            if (c_bycategory.moveToFirst()) {
                do {
                    String id_bycat = c_bycategory.getString(1);
                    String category_id_bycat = c_bycategory.getString(2);
                    String photo_bycat = c_bycategory.getString(4);
                    String category_name_bycat = c_bycategory.getString(6);
                    String path = globalFunction.getCategoryDirectorypath() + File.separator + category_name_bycat + File.separator;

                    sticker_arraylist.add(new Sticker_Arraylist(id_bycat, category_id_bycat, photo_bycat, path, category_name_bycat));

                } while (c_bycategory.moveToNext());
            }
            // The grid is filled for the initial category with the same rules as the category tap
            // handler above.
            Sticker_Adapter adapter = new Sticker_Adapter(Category_Sticker_Activity.this, sticker_arraylist);
            gridView_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            ll_sticker_download.setVisibility(View.VISIBLE);
            gridView_list.setVisibility(View.GONE);
        }


        // The adapter is attached only after the category list is built, so the first layout
        // already shows every category and the highlight.
        category_sticker_adapter = new Category_Sticker_Adapter(Category_Sticker_Activity.this, category_sticker_arraylist);
        rv_categories.setAdapter(category_sticker_adapter);
        category_sticker_adapter.notifyDataSetChanged();

        System.out.println("category_sticker_arraylist size-->" + category_sticker_arraylist.size());


        // Sticker tap: either shows an interstitial or applies the tapped sticker, and the screen
        // closes in both cases.
        gridView_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Kept in a field so the row lookup below can index sticker_arraylist by it.
                pos = i;
                // With ads on, one in four taps shows an interstitial instead of applying the
                // sticker; with ads removed every tap applies it.
                int random_number = sharedPreferenceManager.get_Remove_Ad() ? 0 : (int) (Math.random() * 4) + 1;
                System.out.println("random_number.==>"+random_number);
                    // Example with ads on: Math.random() 0.1 gives (int) 0.4 + 1 = 1 and shows the
                    // ad, while 0.3 gives (int) 1.2 + 1 = 2 and applies the sticker.
                    if (random_number == 1)
                    {
                        showInterstitial();
                    }
                    else
                    {
                        // Scans every stored sticker for the row whose id equals the tapped one,
                        // and rebuilds its file path from that row's category name and photo name.
                        Cursor c_allsticker = framesDbHelper.getAllStickers();
                        if (c_allsticker != null) {
                            if (c_allsticker.moveToFirst()) {
                                do {
                                    String id_allsticker = c_allsticker.getString(1);
                                    String photo_allsticker = c_allsticker.getString(4);
                                    String categoryname_allsticker = c_allsticker.getString(6);

                                    if (sticker_arraylist.get(pos).getId().equals(id_allsticker)) {
                                        File file = new File(globalFunction.getCategoryDirectorypath() + File.separator + categoryname_allsticker + File.separator + photo_allsticker);
                                        System.out.println("file path-->" + file.getAbsolutePath());
                                        // BitmapFactory.decodeFile returns null when the file is
                                        // absent or cannot be decoded, and the result is wrapped
                                        // as it is.
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        System.out.println("bitmap--:" + bitmap);

                                        TestImageCaptureActivity.loadtext_sticker(new BitmapDrawable(getResources(), bitmap));
                                    }
                                } while (c_allsticker.moveToNext());
                            }
                            c_allsticker.close();
                        }
                    }

                // Runs after either branch, so every tap ends this screen.
                finish();
            }
        });


        // The ad object is built only when ads are not removed, and the listener keeps it
        // reloading after a close or a failed load.
        if (!sharedPreferenceManager.get_Remove_Ad()) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    interstitial.loadAd(new AdRequest.Builder().build());

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    interstitial.loadAd(new AdRequest.Builder().build());

                }
            });
        }

    }

    @Override
    protected void onStop() {
        // Set before super.onStop so a task finishing after this point skips the dialog calls.
        isfinish = true;
        super.onStop();
    }

    protected void onDestroy() {
        // Any exception from hiding the dialog is ignored so that super.onDestroy still runs.
        try {
            globalFunction.hidedialog();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling and finish, the screen leaves with a slide-down
        // animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_nochange, R.anim.slide_down);
    }

    /**
     * Fetches the sticker list of one category, stores each row, then downloads every image while
     * counting the callbacks in a progress dialog.
     */
    public class getStickersByCategory extends AsyncTask<Void, Object, Void> {
        String categoryid;
        String categoryname;

        public getStickersByCategory(String categoryid, String categoryname) {
            this.categoryid = categoryid;
            this.categoryname = categoryname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is skipped while the activity is stopped.
            if (!isfinish) {
                globalFunction.showdialog();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A failure below leaves no answer, not the answer of an earlier request.
            responseCode = 0;
            // Reset together with responseCode, so a failed request does not leave "success" from
            // an earlier run.
            status = "";
            try {

                // The URL ends in "?" while the parameters travel in the POST body; the logged
                // "url?params" form only shows both together.
                URL url = new URL(getResources().getString(R.string.url) + "getStickersByCategory?");

                // The category id is URL-encoded as the only form field.
                String nameParameters = "sticker_cat_id=" + URLEncoder.encode(categoryid, "UTF-8");
                Log.d(getClass().getSimpleName(), "url->" + url + "?" + nameParameters);

                con = (HttpURLConnection) url.openConnection();

                con.setDoOutput(true);
                con.setRequestMethod("POST");
                // URL-encoded text is plain ASCII, so its byte length equals the length declared
                // for fixed-length streaming.
                con.setFixedLengthStreamingMode(nameParameters.getBytes().length);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.addRequestProperty("Cache-Control", "no-cache");
                PrintWriter out = new PrintWriter(con.getOutputStream());
                out.print(nameParameters);
                out.close();

                // For status codes of 400 and up, getInputStream throws, so the catch below is
                // reached with responseCode already set while status stays empty and msg and the
                // list keep the values they had before this call.
                responseCode = con.getResponseCode();
                // Lines are joined without separators, which is enough for the JSON parser.
                String temp = "";
                Scanner s1 = new Scanner(con.getInputStream());
                while (s1.hasNextLine()) {
                    temp += s1.nextLine();
                }
                s1.close();
                Log.d("getstickerbycat->", "getstickerbycat->" + temp);
                // The body is parsed only for a 200 answer.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // All four keys are required: getString throws JSONException on a missing key,
                    // which jumps to the catch and skips the sticker list.
                    JSONObject jobj_get_content = new JSONObject(temp);
                    status = jobj_get_content.getString("status");
                    msg = jobj_get_content.getString("message");
                    photo_url = jobj_get_content.getString("sticker_photo_url");
                    last_synced = jobj_get_content.getString("last_synced");

                    if (status.equals("success")) {

                        // Without a "Stickers" array, the list keeps the contents it had before
                        // this request.
                        if (jobj_get_content.has("Stickers")) {
                            JSONArray jobj_cat_content = jobj_get_content.getJSONArray("Stickers");

                            // Cleared so that the list holds only the rows of this response, in
                            // server order.
                            sticker_arraylist.clear();

                            for (int i = 0; i < jobj_cat_content.length(); i++) {

                                String id = jobj_cat_content.getJSONObject(i).getString("id");
                                String category_id = jobj_cat_content.getJSONObject(i).getString("category_id");
                                String name = jobj_cat_content.getJSONObject(i).getString("name");
                                String photo = jobj_cat_content.getJSONObject(i).getString("photo");

                                // The remote base is the response's sticker_photo_url plus a
                                // separator, and the category name comes from the task argument
                                // rather than from the server.
                                sticker_arraylist.add(new Sticker_Arraylist(id, category_id, photo, photo_url + File.separator, categoryname));

                                // Each row is stored with flag "0". After its download reports
                                // back, onDownloadComplete sets it to "1" and onError keeps it "0".
                                framesDbHelper.insertstickerbycategory(id, category_id, name, photo, photo_url, categoryname, "0");

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The connection is released whether or not the request succeeded.
            if (con != null) {
                con.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                // The loading dialog is hidden only if the activity was not stopped in the
                // meantime.
                if (!isfinish) {
                    globalFunction.hidedialog();
                }

                // Downloads start only when the answer was a 200 with status "success"; every
                // other outcome ends below.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (status.equals("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Category_Sticker_Activity.this);
                        View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                        builder.setView(dialogView);
                        alertDialog = builder.create();
                        // A ColorDrawable of 0 is fully transparent, so only the dialog layout
                        // itself is drawn.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        // The dialog cannot be dismissed by the user. It is shown only when there
                        // are stickers to download, and stays until the last download callback
                        // closes it.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        progress_image_download = dialogView.findViewById(R.id.progress_image_download);
                        tv_image_downloaded = dialogView.findViewById(R.id.tv_image_downloaded);
                        tv_images_total = dialogView.findViewById(R.id.tv_images_total);
                        TextView tv_note = dialogView.findViewById(R.id.tv_note);
                        tv_note.setText(getResources().getString(R.string.please_wait_text2));

                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                        if (sticker_arraylist.size() > 0) {
                            alertDialog.show();
                        }

                        tv_image_downloaded.setText("0");
                        // The total is shown as "/N" next to the running count, which starts at
                        // "0".
                        tv_images_total.setText("/" + sticker_arraylist.size());

                        // Reset before any download starts, because each callback below increments
                        // it and compares it with the list size.
                        imagecount = 0;

                        for (int i = 0; i < sticker_arraylist.size(); i++) {
                            // The destination is the category's own folder, the same one the grid
                            // reads files from.
                            String path = globalFunction.getCategoryDirectorypath() + File.separator + sticker_arraylist.get(i).getCategory_name() + File.separator;

                            System.out.println("path-->" + path);
                            System.out.println("imagepath--->" + sticker_arraylist.get(i).getPhoto_url() + sticker_arraylist.get(i).getPhoto());

                            // The anonymous listener needs a final copy of the index to find this
                            // sticker's id when its callback arrives.
                            final int finalI = i;
                            // The image is fetched from the base URL plus the file name and saved
                            // under the same file name in the category folder.
                            PRDownloader.download(sticker_arraylist.get(i).getPhoto_url() + sticker_arraylist.get(i).getPhoto(), path, sticker_arraylist.get(i).getPhoto())
                                    .build()
                                    .setOnProgressListener(new OnProgressListener() {
                                        @Override
                                        public void onProgress(com.downloader.Progress progress) {

                                        }
                                    })
                                    .start(new OnDownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            // Integer percent; for example, 3 finished out of 8
                                            // gives 300 / 8 = 37.
                                            imagecount++;
                                            percentage = (imagecount * 100) / (sticker_arraylist.size());
                                            progress_image_download.setProgress(percentage);
                                            tv_image_downloaded.setText(imagecount + "");


                                            // The stored flag becomes "1" only if a row with this
                                            // id exists in the database.
                                            Cursor c = framesDbHelper.Checkifstickersexist(sticker_arraylist.get(finalI).getId());
                                            if (c != null) {
                                                if (c.getCount() > 0) {
                                                    framesDbHelper.update_all_stickers(sticker_arraylist.get(finalI).getId(), "1");
                                                }
                                            }

                                            // Whichever callback is last, success or error, closes
                                            // the dialog, shows the grid and saves last_synced;
                                            // with 8 stickers of which 1 fails, the count can
                                            // still reach 8.
                                            if (imagecount == sticker_arraylist.size()) {
                                                alertDialog.dismiss();

                                                gridView_list.setVisibility(View.VISIBLE);
                                                ll_sticker_download.setVisibility(View.GONE);

                                                Sticker_Adapter adapter = new Sticker_Adapter(Category_Sticker_Activity.this, sticker_arraylist);
                                                gridView_list.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();

                                                sharedPreferenceManager.setlast_synced(last_synced);
                                            }


                                        }

                                        @Override
                                        public void onError(com.downloader.Error error) {
                                            // Errors advance the count too, so the total is
                                            // reached even when some downloads fail.
                                            imagecount++;
                                            percentage = (imagecount * 100) / (sticker_arraylist.size());
                                            progress_image_download.setProgress(percentage);
                                            tv_image_downloaded.setText(imagecount + "");

                                            // On failure the stored flag is set to "0", again only
                                            // when the row exists.
                                            Cursor c = framesDbHelper.Checkifstickersexist(sticker_arraylist.get(finalI).getId());
                                            if (c != null) {
                                                if (c.getCount() > 0) {
                                                    framesDbHelper.update_all_stickers(sticker_arraylist.get(finalI).getId(), "0");
                                                }
                                            }

                                            // The same closing steps as in onDownloadComplete, so
                                            // the screen finishes the same way whichever callback
                                            // is last.
                                            if (imagecount == sticker_arraylist.size()) {
                                                alertDialog.dismiss();

                                                gridView_list.setVisibility(View.VISIBLE);
                                                ll_sticker_download.setVisibility(View.GONE);

                                                Sticker_Adapter adapter = new Sticker_Adapter(Category_Sticker_Activity.this, sticker_arraylist);
                                                gridView_list.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();

                                                sharedPreferenceManager.setlast_synced(last_synced);
                                            }

                                        }
                                    });
                        }


                    } else {
                        // A non-success status shows the server's message as a toast.
                        globalFunction.showToast(msg);
                    }
                } else if (responseCode == HttpURLConnection.HTTP_CREATED) {

                } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {

                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

                } else {

                }

            } catch (Exception e) {
                // Exceptions from the UI steps are only printed, so a failure here leaves the
                // screen as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the app-wide interstitial if it is loaded; otherwise, when it is not already loading,
     * it checks the network with ConnectionBuddy and requests a new ad, so this tap shows nothing
     * and a later tap may show the ad.
     */
    private void showInterstitial() {
        if (!sharedPreferenceManager.get_Remove_Ad()) {

            if (MyApplication.interstitial != null && MyApplication.interstitial.isLoaded()) {
                MyApplication.interstitial.show();
            } else {
                if (MyApplication.interstitial != null && !MyApplication.interstitial.isLoading()) {
                    ConnectionBuddy.getInstance().hasNetworkConnection(new NetworkRequestCheckListener() {
                        @Override
                        public void onResponseObtained() {
                            MyApplication.interstitial.loadAd(new AdRequest.Builder().build());
                        }

                        @Override
                        public void onNoResponse() {
                        }
                    });
                }
            }
        }
    }

}
