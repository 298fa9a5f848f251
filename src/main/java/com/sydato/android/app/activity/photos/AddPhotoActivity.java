/*
 * Reads the "uri" extra and turns it into a local file, copying anything that is not a file URI
 * into the cache directory. It then shows that file decoded as a bitmap. The upload button packs
 * the caption, the guide's product identifier, the "album" extra and the file's absolute path into
 * a bundle keyed by PhotoUploadTask's constants. It starts the task and finishes at once, so the
 * upload runs on after this screen has closed.
 */
package com.sydato.android.app.activity.photos;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentEditText;
import com.sydato.android.util.GlobalsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the photo at extra "uri", as a file, with a caption field; upload sends the file to album
 * "album" in the background and closes.
 */
public class AddPhotoActivity extends AppCompatActivity {

    /**
     * Protected so a subclass can prefill it, but only after super.onCreate has set it.
     */
    protected ComponentEditText mCaption;
    /**
     * Either the path of a file URI itself or a temporary copy in the cache directory.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        try {
            mFile = getFile(Uri.parse(getIntent().getStringExtra("uri")));
        } catch (IOException e) {
            // Without the file there is nothing to show or upload, so a failed copy ends onCreate
            // with an unchecked exception.
            throw new RuntimeException(e);
        }
        ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeFile(mFile.getPath()));
        mCaption = findViewById(R.id.caption);
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    private void upload() {
        Bundle bundle = new Bundle();
        bundle.putString(PhotoUploadTask.CAPTION, mCaption.getTextActual());
        // An empty product identifier is sent when no guide has been set.
        bundle.putString(PhotoUploadTask.PROD_IDENT, GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getProductIdentifier() : "");
        bundle.putString(PhotoUploadTask.ALBUM_ID, getIntent().getStringExtra("album"));
        bundle.putString(PhotoUploadTask.FILE_PATH, mFile.getAbsolutePath());
        // The application context keeps the task from holding the activity that finish() is about
        // to close.
        new PhotoUploadTask(getApplicationContext(), bundle).execute();
        finish();
    }

    /**
     * The file behind uri; a content uri is first copied into the cache.
     */
    private File getFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = File.createTempFile("upload_", ".img", getCacheDir());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end, and only the bytes read in each pass are written,
            // because the last chunk is usually shorter than 8192.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }
}
