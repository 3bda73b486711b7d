/*
 * Shows a mall floor map that can be dragged, pinched to zoom and rotated with two fingers, and
 * switched between floors from two floating menus. With no search image set, onCreate posts the
 * card number and security code to a web service. The returned map URLs fill lantai in response
 * order, and each floor or facility button loads one index of that list into the image. With a
 * search image set, that image is shown instead, the menus are hidden and no buttons are wired.
 * onTouch rebuilds one shared Matrix from savedMatrix on each move and applies it to the image.
 */
package cny.sency.com.senayancity.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Map extends AppCompatActivity implements View.OnTouchListener {
    /**
     * The current gesture: NONE, DRAG or ZOOM. It is set when a finger goes down and cleared when
     * any finger lifts, so ACTION_MOVE changes the image only while a gesture is active.
     */
    private int mode = NONE;
    /**
     * oldDist and startRotation hold the finger spacing and angle from when the second finger came
     * down; each move compares the current values against them.
     */
    private float oldDist = 1f, startRotation=0f, newRot=0f;

    /**
     * Holds the two fingers' coordinates from the second finger's press and is null otherwise;
     * ACTION_MOVE zooms only while it is set.
     */
    private float[] lastEvent = null;
    /**
     * Filled once, on the UI thread, when getMap's task ends; a menu button whose index it does
     * not hold (before the fetch ends, or with fewer entries) does nothing.
     */
    private final List<String> lantai = new ArrayList<>();
    ImageView im_move_zoom_rotate;
    FloatingActionMenu facilityMenu;
    FloatingActionMenu lokasi;
    FloatingActionButton musholaButton,scxButton,infoButton
            ,groundButton,lowerGroundButton,delCaeButton,floor1Button
            ,floor2Button,floor3Button,floor4Button,floor5Button,
            floor6Button,mothersRoomButton;
    TextView keterangan;
    public SessionManager sesi;
    /** getMap's loading dialog, dismissed by its task or, when the screen goes first, in onDestroy. */
    private ProgressDialog dialogg;

    final Context context = this;

    // these matrices will be used to move and zoom image
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at the start of a gesture. Every move starts again from it, so a
     * gesture's offset, scale and angle are measured from its start instead of adding up event by
     * event.
     */
    private final Matrix savedMatrix = new Matrix();

    // we can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    // remember some things for zooming
    private final PointF start = new PointF();
    /**
     * Midpoint of the two fingers at the second press, used as the fixed point when scaling.
     */
    private final PointF mid = new PointF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Shows the up arrow, which onOptionsItemSelected handles by finishing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        im_move_zoom_rotate = findViewById(R.id.imViewedImage);

        im_move_zoom_rotate.setOnTouchListener(this);

        keterangan = findViewById(R.id.ket);

        //Session Manager
        sesi =new SessionManager(context);

        //Declare FAB id
        facilityMenu = findViewById(R.id.facility_id);
        lokasi = findViewById(R.id.lokasi_id);


        // An empty searchimage means the full map: fetch the floor list and wire the buttons.
        // Otherwise only the given image is loaded and floatbutton never runs, so the floor
        // buttons get no listeners.
        if(SessionMgr.searchimage.equals("")) {
            facilityMenu .setVisibility(View.VISIBLE);
            lokasi.setVisibility(View.VISIBLE);
            // The fetch runs in the background. The buttons wired below are live right away but do
            // nothing until lantai is filled.
            getMap(sesi.getCardno(),sesi.getSecurityCode());
            floatbutton();

        }else{
            Glide.with(context).load(SessionMgr.searchimage ).into(im_move_zoom_rotate);
            facilityMenu.setVisibility(View.INVISIBLE);
            lokasi.setVisibility(View.INVISIBLE);
        }


        // Each menu button closes the other menu before toggling its own, so the two menus are
        // never left open together.
        lokasi.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facilityMenu.close(true);
                if (lokasi.isOpened()) {

                    lokasi.close(true);
                } else {
                    lokasi.open(true);
                }
            }
        });

        facilityMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lokasi.close(true);
                if (facilityMenu.isOpened()) {
                    facilityMenu.close(true);
                } else {
                    facilityMenu.open(true);
                }
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are added, so the options menu shows nothing; only the up arrow in the action
        // bar acts.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow closes this screen, as the back key does.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Binds the facility and floor buttons to entries of lantai. The index each one loads follows
     * its caption: 0 is the lower ground floor, 1 the ground floor, 2 to 7 the 1st to 6th floors,
     * and 8 DEL/CAE, so the server's response order has to match. Each guard returns when the list
     * is too short; index n needs at least n + 1 entries.
     */
    private void floatbutton() {
        //Declare object for facilities
        musholaButton = findViewById(R.id.mushola);
        scxButton = findViewById(R.id.scx);
        infoButton = findViewById(R.id.ics);
        groundButton = findViewById(R.id.gf);
        lowerGroundButton = findViewById(R.id.lg);
        delCaeButton = findViewById(R.id.dc);
        floor1Button=findViewById(R.id.f1);
        floor2Button=findViewById(R.id.f2);
        floor3Button=findViewById(R.id.f3);
        floor4Button=findViewById(R.id.f4);
        floor5Button=findViewById(R.id.f5);
        floor6Button=findViewById(R.id.f6);
        mothersRoomButton=findViewById(R.id.mr);

        musholaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 0) return;
                Glide.with(context).load( lantai.get(0)).into(im_move_zoom_rotate);
                // The facilities on the lower ground floor all reuse entry 0 and differ only in
                // their caption.
                keterangan.setText("Executive Musholla\r\nLower Ground Floor");
            }
        });


        /*Scx*/
        scxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 0) return;
                Glide.with(context).load( lantai.get(0)).into(im_move_zoom_rotate);
                keterangan.setText("SCX Lounge\r\nLower Ground Floor");
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 1) return;
                Glide.with(context).load( lantai.get(1)).into(im_move_zoom_rotate);
                keterangan.setText("Information Counter\r\nGround Floor");
            }
        });
        groundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 1) return;
                Glide.with(context).load( lantai.get(1)).into(im_move_zoom_rotate);
                keterangan.setText("Ground Floor");
            }
        });
        lowerGroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 0) return;
                Glide.with(context).load(lantai.get(0)).into(im_move_zoom_rotate);
                keterangan.setText("Lower Ground Floor");
            }
        });
        mothersRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 0) return;
                Glide.with(context).load( lantai.get(0)).into(im_move_zoom_rotate);
                keterangan.setText("Mother's Room\r\nLower Ground Floor");            }
        });
        delCaeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DEL/CAE has its own entry 8, after the six numbered floors, even though its
                // caption places it on the 5th floor.
                if (lantai.size() <= 8) return;
                Glide.with(context).load( lantai.get(8)).into(im_move_zoom_rotate);
                keterangan.setText("DEL/CAE\r\n5th Floor");
            }
        });
        floor1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 2) return;
                Glide.with(context).load(lantai.get( 2)).into(im_move_zoom_rotate);
                keterangan.setText("1st Floor");
            }
        });
        floor2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 3) return;
                Glide.with(context).load( lantai.get(3)).into(im_move_zoom_rotate);
                keterangan.setText("2nd Floor");
            }
        });
        floor3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 4) return;
                Glide.with(context).load( lantai.get(4)).into(im_move_zoom_rotate);
                keterangan.setText("3rd Floor");
            }
        });
        floor4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 5) return;
                Glide.with(context).load(lantai.get(5)).into(im_move_zoom_rotate);
                keterangan.setText("4th Floor");
            }
        });
        floor5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 6) return;
                Glide.with(context).load( lantai.get(6)).into(im_move_zoom_rotate);
                keterangan.setText("5th Floor");
            }
        });
        floor6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lantai.size() <= 7) return;
                Glide.with(context).load( lantai.get(7)).into(im_move_zoom_rotate);
                keterangan.setText("6th Floor");
            }
        });
    }
    /**
     * Distance between the first two pointers; fingers at (0,0) and (30,40) give 50. It needs at
     * least two pointers, which every caller has: ACTION_POINTER_DOWN, and ACTION_MOVE only when
     * exactly two pointers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the rotation degree
     */
    private float rotation(MotionEvent event) {
        // Returns the angle of the line from pointer 1 to pointer 0 in degrees, between -180 and
        // 180; a difference of (10, 10) gives 45. Only the difference between two such angles is
        // used, so the reference direction cancels out.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }


    /*get Map URL */
    public void getMap(final String cardno , final String securityCode) {
        // Posts card number and security code, then reads each entry's mapaddress in response
        // order into floors, which onPostExecute puts into lantai.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs on
             * the UI thread after doInBackground returns, so lantai itself is touched only on the
             * UI thread.
             */
            private final List<String> floors = new ArrayList<>();
            int mapWidth, mapHeight;
            JSONObject first;


            @Override
            protected String doInBackground(String... params) {

                // The fields are sent URL-encoded as the POST body.
                List nameValuePairs = new ArrayList();

                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                nameValuePairs.add(new BasicNameValuePair("securitycode", securityCode));

                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();

                    // Set the timeout in milliseconds until a connection is established.

                    int timeoutConnection = 5000;

                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                    // Set the default socket timeout (SO_TIMEOUT)

                    int timeoutSocket = 5000;

                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    //Create an HTTP client
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    // The fields travel in the body rather than in this URL; the trailing question
                    // mark adds only an empty query.
                    HttpPost post = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/get_map_mall_json?");


                    //Post the data:
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    //Execute HTTP Post Request
                    HttpResponse response = client.execute(post);

                    HttpEntity entity = response.getEntity();

                    // Reads the whole body as text. A body that is not JSON, or that has no
                    // response array, throws JSONException at the next two lines; it is caught
                    // below and floors stays empty.
                    String data = EntityUtils.toString(entity);
                    JSONObject jObject   = new JSONObject(data);
                    JSONArray jArray     = jObject.getJSONArray("response");
                    // Throws JSONException when the response array is empty, which skips the loop
                    // and leaves floors empty.
                    first=jArray.getJSONObject(0);


                    if(response!=null) {

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject floor = jArray.getJSONObject(i);
                            // A missing mapaddress throws out of the loop but keeps the entries
                            // read before it. The shorter list then disables the buttons whose
                            // index it lacks.
                            floors.add(floor.getString("mapaddress") );

                        }
                    }

                } catch (IOException e) {
                    // On a failure before the loop floors stays empty and onPostExecute shows the
                    // availability toast.
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }catch (JSONException e){
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }


                // The result is unused; onPostExecute reads floors directly.
                return "";
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A screen left meanwhile has dismissed the dialog in onDestroy and takes no image.
                if (isDestroyed()) return;
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                // Appends in response order, so each index lines up with the buttons wired in
                // floatbutton.
                lantai.addAll(floors);
                // At least two entries are needed, because the default view is index 1.
                if (lantai.size()>1) {
                    // mapid values 0 to 8 that the answer holds pick that floor; anything else
                    // shows index 1, the ground floor. It is set to 10 afterwards, so later fetches
                    // default to the ground floor.
                    if(SessionMgr.mapid<9 && SessionMgr.mapid<lantai.size()) {
                        Glide.with(context).load(lantai.get(SessionMgr.mapid)).into(im_move_zoom_rotate);
                        // ketlantai immediately replaces this caption with the chosen floor's
                        // name; mapid 3 with nine entries loads entry 3 and captions it 2nd Floor.
                        keterangan.setText("Ground Floor");
                        ketlantai(SessionMgr.mapid);
                    }else
                    {
                        Glide.with(context).load(lantai.get( 1)).into(im_move_zoom_rotate);
                        keterangan.setText("Ground Floor");
                    }
                    SessionMgr.mapid=10;
                }else{
                    Toast.makeText(context,"This feature will be available soon.",Toast.LENGTH_SHORT).show();
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before doInBackground, so the dialog stays on
                // screen for the whole request.
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();
            }
        }
        // Each call starts a new task with its own floors list, and that task's results are
        // appended to lantai.
        new SendPostReqAsyncTask().execute();
    }

    /**
     * Captions follow the same index order as the buttons. Any value outside 0 to 7, including 8,
     * gets the DEL/CAE caption.
     */
    void ketlantai(int i){
        if(i==0)      { keterangan.setText("Lower Ground Floor");
        }else if(i==1){keterangan.setText("Ground Floor");
        }else if(i==2){keterangan.setText("1st Floor");
        }else if(i==3) {keterangan.setText("2nd Floor");
        }else if(i==4) {keterangan.setText("3rd Floor");
        }else if(i==5) {keterangan.setText("4th Floor");
        }else if(i==6) {keterangan.setText("5th Floor");
        }else if(i==7) {keterangan.setText("6th Floor");
        }else{          keterangan.setText("DEL/CAE\r\n5th Floor");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the screen; onPostExecute then sees
        // isDestroyed and stops.
        if (dialogg != null && dialogg.isShowing()) {
            dialogg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Public and taking one View, so it can serve as a layout onClick handler; it closes the
     * screen.
     */
    public void back(View v)
    {
        finish();
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ImageView view = (ImageView) v;
        // Any touch on the map closes both menus.
        facilityMenu.close(true);
        lokasi.close(true);

        float scale;

        // Masking strips the pointer index from the action, so a second finger reports
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts from the current transform.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers 10 pixels apart or closer give no reliable scale, so mode stays DRAG.
                // Requiring oldDist above 10 also keeps the later division away from zero.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                // Set whether or not zoom starts; in DRAG mode it is ignored.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                startRotation =rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. After a pinch, the remaining finger does not
            // drag until it is lifted and pressed again.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // dx and dy are the total movement since the press. Pressing at (100,100) and
                    // moving to (130,90) shifts the saved transform 30 right and 10 up.
                    matrix.set(savedMatrix);
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    // pinch zooming
                    if (lastEvent != null && event.getPointerCount() == 2)
                    {
                        // With fingers 100 pixels apart at the press and 200 now, scale is 2 about
                        // mid.
                        float newDist = spacing(event);
                        matrix.set(savedMatrix);
                        if (newDist > 10f) {
                            scale = newDist / oldDist;
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                        // Rotation is the change in the fingers' angle since the press, applied
                        // about the view's centre rather than mid; going from 0 to 90 degrees
                        // turns the image 90 degrees.
                        newRot = rotation(event);
                        float r = newRot - startRotation;
                        matrix.postRotate(r, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    }
                }
                break;
        }

        // Applied on every event, including those that leave matrix unchanged.
        view.setImageMatrix(matrix);
        return true; // indicate event was handled
    }
    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Sums the coordinates and halves them, so fingers at (0,0) and (100,50) give (50,25).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}
