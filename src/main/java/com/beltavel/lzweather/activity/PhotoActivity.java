/*
 * Shows one photo from a file path given in the intent, with an editable description. The check
 * button returns the index, the path and the edited text as the result, while the back button
 * finishes without setting any result.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.view.L2NavBar;

public class PhotoActivity extends Activity {

    /**
     * Used as the result code passed to setResult, not as a request code, so a caller has to
     * compare resultCode against this value to see that the description was saved.
     */
    static public int REQUEST_EDIT_PHOTO_DES = 300;

    private L2NavBar lnb_top;
    private EditText edt_description;

    private ImageView iv_photo;

    private int index;
    private String image_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        loadControls();
        loadPhoto();
    }

    private void loadControls()
    {
        lnb_top = (L2NavBar)findViewById(R.id.lnb_top);
        lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lnb_top.getRightButton().setImageResource(R.drawable.check);
        lnb_top.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });

        edt_description = (EditText)findViewById(R.id.edt_description);
        iv_photo = (ImageView)findViewById(R.id.iv_photo);

    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    private void loadPhoto() {
        Intent intent = getIntent();
        // The index defaults to 0 when the caller passes none; it is only echoed back so the
        // caller knows which photo was edited.
        index = intent.getIntExtra("index",0);
        image_path = intent.getStringExtra("image_path");
        Bitmap b = BitmapFactory.decodeFile(image_path);

        iv_photo.setImageBitmap(b);

        // The current description is filled in so the user edits the existing text rather than
        // starting from blank.
        String edtext = intent.getStringExtra("description");
        edt_description.setText(edtext);
    }

    private void saveResult()
    {
        Intent intent = new Intent();
        intent.putExtra("index",index);
        intent.putExtra("image_path", image_path);
        intent.putExtra("description", edt_description.getText().toString());

        setResult(REQUEST_EDIT_PHOTO_DES, intent);
        finish();
    }
}
