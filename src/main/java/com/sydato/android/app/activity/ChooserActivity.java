/*
 * Builds a picker screen and hands the chosen request onward. createChooser packs the target
 * intent and the title as extras, and onCreate reads them back. It then fills mIntents and a label
 * list in the same order: first the initial intents that resolve, then one pinned copy of the
 * target for each handler the package manager finds. A list position therefore indexes both lists.
 * A tap starts the intent at that position with result forwarding and finishes, so this screen
 * never receives a result itself.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists by label the apps that handle a target intent, after those of EXTRA_INITIAL_INTENTS. The
 * app picked gets the request, and its result goes back to whoever started this chooser.
 */
public class ChooserActivity extends AppCompatActivity {

    /**
     * Parallel to the labels shown in the list, so entry i is what row i starts; it must only grow
     * in step with that label list.
     */
    private List<Intent> mIntents = new ArrayList<>();

    /**
     * Forwarding only carries a result back when the caller starts the returned intent for a
     * result, as PhotoUploader's callers do.
     */
    public static Intent createChooser(Context ctx, Intent target, CharSequence title) {
        return new Intent(ctx, ChooserActivity.class)
                .putExtra(Intent.EXTRA_INTENT, target)
                .putExtra(Intent.EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getCharSequenceExtra(Intent.EXTRA_TITLE));

        PackageManager packageManager = getPackageManager();
        List<CharSequence> labels = new ArrayList<>();
        Parcelable[] initialIntents = getIntent().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (initialIntents != null) {
            for (Parcelable initialIntent : initialIntents) {
                // An initial intent that no activity resolves is skipped along with its label,
                // which keeps both lists aligned.
                ResolveInfo res = packageManager.resolveActivity((Intent) initialIntent, 0);
                if (res != null) {
                    mIntents.add((Intent) initialIntent);
                    labels.add(res.loadLabel(packageManager));
                }
            }
        }
        Intent target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        for (ResolveInfo res : packageManager.queryIntentActivities(target, 0)) {
            // Each handler gets its own copy of target, pinned to that package and class, so the
            // tap goes straight to that app instead of resolving again.
            mIntents.add(new Intent(target).setClassName(res.activityInfo.packageName, res.activityInfo.name));
            labels.add(res.loadLabel(packageManager));
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With FORWARD_RESULT the picked activity answers this chooser's caller under the
                // caller's own request code; finish() takes the chooser off the stack so that
                // caller is next.
                startActivity(mIntents.get(position).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                finish();
            }
        });
        // The bare ListView is the whole content view; MainActivityTest finds it as the only child
        // of android.R.id.content.
        setContentView(list);
    }
}
