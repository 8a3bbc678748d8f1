/*
 * Lists a fixed set of demo entries in a vertical RecyclerView. Tapping an entry starts
 * SplashActivity with that entry's target key as the "target" extra. onCreate first picks the RTL
 * or LTR theme and locale from the LANG string resource, then goes full screen in portrait and
 * builds the list. The inner adapter and view holder read titles from DemoObject and start the
 * next screen through the outer activity.
 */
package com.sytelor.app.soorin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configuration.setLayoutDirection and createConfigurationContext exist only from API 17,
        // so older devices keep the default theme and locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A LANG value of "fa" selects the RTL theme and the Persian locale, and any other
            // value selects English and LTR. setTheme has to run before setContentView for the
            // inflated views to use it.
            if (getString(R.string.LANG)
                    .equalsIgnoreCase("fa")) {
                setTheme(R.style.AppThemeRTL);
                Locale locale = new Locale("fa");
                Configuration configuration = getResources().getConfiguration();
                configuration.setLayoutDirection(locale);
                configuration.setLocale(locale);
                createConfigurationContext(configuration);
                // Calling updateConfiguration on the activity's own resources is what makes later
                // string and layout lookups use the new locale and direction.
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            } else {
                setTheme(R.style.AppThemeLTR);
                Configuration configuration = getResources().getConfiguration();
                configuration.setLayoutDirection(Locale.ENGLISH);
                configuration.setLocale(Locale.ENGLISH);
                createConfigurationContext(configuration);
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            }
        }
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.selector_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupRecyclerView();

    }

    void setupRecyclerView() {

        RecyclerView recycler_demo_selector = findViewById(R.id.recycler_demo_selector);
        recycler_demo_selector.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL,
                false));
        // Each entry pairs a display title with the target key that is handed on; the titles are
        // string literals that start with a space. The order of the list is the order on screen.
        List<DemoObject> demos = new ArrayList<>();
        demos.add(new DemoObject(" \u0622\u0631\u0627\u06cc\u0634\u06cc", "makeup"));
        demos.add(new DemoObject(" \u0627\u0631\u0632\u062f\u06cc\u062c\u06cc\u062a\u0627\u0644", "crypto"));
        demos.add(new DemoObject(" \u0641\u0631\u0648\u0634\u06af\u0627\u0647", "shop"));
        demos.add(new DemoObject(" \u0631\u0633\u062a\u0648\u0631\u0627\u0646", "resturant"));
        demos.add(new DemoObject(" \u062e\u0648\u062f\u0631\u0648", "car"));
        demos.add(new DemoObject(" \u062e\u0628\u0631\u06cc", "news"));
        demos.add(new DemoObject(" \u0633\u0648\u067e\u0631\u0645\u0627\u0631\u06a9\u062a", "market"));
        demos.add(new DemoObject(" \u06a9\u062a\u0627\u0628", "book"));
        demos.add(new DemoObject(" \u067e\u0648\u0634\u0627\u06a9", "clothing"));
        demos.add(new DemoObject(" \u067e\u0632\u0634\u06a9\u06cc", "doctor"));
        SelectorRecyclerAdapter adapter = new SelectorRecyclerAdapter(this, demos);
        recycler_demo_selector.setAdapter(adapter);


    }

    /**
     * Adapter over the list built in setupRecyclerView. As an inner class, its holders can start
     * activities from SelectorActivity.this.
     */
    public class SelectorRecyclerAdapter extends RecyclerView.Adapter<SelectorRecyclerAdapter.VHDEMO> {


        Context context;
        List<DemoObject> data;

        public SelectorRecyclerAdapter(Context context, List<DemoObject> data) {
            this.context = context;
            this.data = data;

        }

        @NonNull
        @Override
        public VHDEMO onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VHDEMO(LayoutInflater.from(context)
                                            .inflate(R.layout.demo_selector_recycler_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VHDEMO holder, int position) {
            // Only the title is bound; the target key is read again from the list when the row is
            // tapped.
            DemoObject demoObject = data.get(position);
            holder.title_tv.setText(demoObject.title);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class VHDEMO extends RecyclerView.ViewHolder {
            TextView title_tv;

            public VHDEMO(@NonNull View itemView) {
                super(itemView);
                title_tv = itemView.findViewById(R.id.title_tv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition maps the tapped row back to its DemoObject, so
                        // tapping the second row sends "crypto" as the target.
                        DemoObject demoObject = data.get(getAdapterPosition());
                        Intent intent = new Intent(SelectorActivity.this,SplashActivity.class);
                        intent.putExtra("target",demoObject.target);
                        startActivity(intent);
                    }
                });
            }
        }

    }

    public class DemoObject {
        public String target;
        public String title;

        /**
         * The constructor takes the title first and the target second, the reverse of the field
         * order above.
         */
        public DemoObject(String title, String target) {
            this.target = target;
            this.title = title;
        }
    }
}
