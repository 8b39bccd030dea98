/*
 * Shows an exit screen with a grid of promoted apps, each cell a name plus an icon Glide loads
 * from a URL, and Yes, No and more-apps buttons. The list is the static WelcomeActivity.appList
 * when it holds any entries, otherwise whatever WelcomeActivity.loadAppList returns for
 * appListKey; if both are empty, or loading throws, the grid gets no adapter. Item taps and the
 * more-apps tap read links from adapter.apps and open them with ACTION_VIEW only while
 * isNetworkAvailable is true. Yes closes the app's screens and No returns to Splash.
 */
package click.collagephotomaker.splash;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppItem;

public class Exit_Activity extends Activity {
    ExitAdapter adapter;
    private GridView gridView;
    TextView yesButton;
    TextView noButton;

    /**
     * Keeps a reference to the list it is given rather than copying it, so reordering that list
     * changes what the grid shows and what the click handlers read.
     */
    public class ExitAdapter extends BaseAdapter {
        Context context;

        ArrayList<AppItem> apps;
        LayoutInflater mInflater;

        class ViewHolder {
            ImageView icon = null;
            TextView nameView = null;

            private ViewHolder() {
            }
        }

        public ExitAdapter(Context c, ArrayList<AppItem> infos) {
            this.context = c;
            this.apps = infos;
            this.mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position boxed as an Integer, not the AppItem; code needing the item
            // reads apps directly.
            return Integer.valueOf(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A cell is inflated only when the grid passes no recycled view; otherwise the holder
            // comes back from the tag. The lookups and the name and icon writes below run on every
            // call, so a recycled cell never keeps the previous app's data.
            if (view == null) {
                holder = new ViewHolder();
                view = this.mInflater.inflate(R.layout.splash_adview_listitem, null);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.icon = (ImageView) view.findViewById(R.id.appicon);
            holder.nameView = (TextView) view.findViewById(R.id.appname);
            holder.nameView.setText(this.apps.get(i).getName());
            // Glide binds the load to this ImageView, so a recycled cell's earlier pending load is
            // replaced by this one.
            Glide.with(this.context).load(this.apps.get(i).getIconUrl()).into(holder.icon);
            return view;
        }
    }

    /**
     * True only when the system reports an active network that is connected or connecting; no
     * active network, or any exception while asking, gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Back is ignored, so this screen is left only through Yes, No or an opened link.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    @TargetApi(23)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);
        this.yesButton = (TextView) findViewById(R.id.btnyes);
        this.noButton = (TextView) findViewById(R.id.btnno);
        this.gridView = (GridView) findViewById(R.id.list_exit);
        try {
            // The grid is bound to the in-memory list and that same list is then shuffled in
            // place, so the grid and the click handlers see one shared order and a tapped position
            // still matches its app.
            if (1 <= WelcomeActivity.appList.size()) {
                this.adapter = new ExitAdapter(this, WelcomeActivity.appList);
                this.gridView.setAdapter(this.adapter);
                Collections.shuffle(WelcomeActivity.appList);
            } else if (WelcomeActivity.loadAppList(getApplicationContext(), WelcomeActivity.appListKey)
                    != null
                    && WelcomeActivity.loadAppList(getApplicationContext(), WelcomeActivity.appListKey)
                    .size()
                    > 0) {
                // Fallback when the in-memory list is empty: the list returned by loadAppList is
                // bound unshuffled.
                this.adapter = new ExitAdapter(this, WelcomeActivity.loadAppList(getApplicationContext(), WelcomeActivity.appListKey));
                this.gridView.setAdapter(this.adapter);
            }
        } catch (Exception e) {
        }
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offline, a toast asks the user to connect; online, a bad link or failed launch
                // is swallowed.
                if (isNetworkAvailable()) {
                    try {
                        // Looks up the link in the adapter's list, the one the grid shows.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.apps.get(position).getAppLink()));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(Exit_Activity.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"NewApi"})
            public void onClick(View v) {
                try {
                    // Close the whole task and tell the other screens to close too
                    finishAffinity();
                    Exit_Activity.this.sendBroadcast(new Intent("ACTION_CLOSE"));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Exit_Activity.this, Splash.class);
                    // An existing Splash is brought forward and the screens above it are closed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // This screen finishes after launching Splash so it does not remain behind it.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btnmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    String url = "";
                    try {
                        // The more-apps link is read from the first entry the grid shows; with no
                        // list the tap does nothing.
                        url = adapter.apps.get(0).getMoreAppsLink();
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myAppLinkToMarket);
                    } catch (Exception e) {
                    }
                    // Online taps return here whether or not the link opened, so the toast below
                    // appears only without a network.
                    return;
                }
                Toast.makeText(getApplicationContext(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
