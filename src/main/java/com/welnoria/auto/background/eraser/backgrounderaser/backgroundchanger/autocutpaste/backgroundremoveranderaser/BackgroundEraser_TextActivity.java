package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import unnamed.FontSelector;

/**
 * Text editor: edits the text of a text box and picks its font from ImageOneFragment's list.
 * Done returns the bundle it was given, with "text" and "fontName" replaced.
 */
public class BackgroundEraser_TextActivity extends Activity {

    public EditText editText;
    public String fontName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bgeraser_activity_text);
        // Font taps from the list reach only the editor registered here.
        FontSelector.textEditor = this;
        // Without extras, an empty bundle is used, so the text and font both start empty.
        final Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setText(bundle.getString("text", ""));
        setFont(bundle.getString("fontName", ""));

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing into the incoming bundle returns every other key to the caller
                // unchanged.
                bundle.putString("text", editText.getText().toString());
                // This is "" when no font was ever chosen.
                bundle.putString("fontName", fontName);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
    }

    /**
     * Shows the text in the given asset font; an empty name keeps the default font.
     */
    public void setFont(String fileName) {
        fontName = fileName;
        if (!fileName.isEmpty()) {
            editText.setTypeface(Typeface.createFromAsset(getAssets(), fileName));
        }
    }

    @Override
    public void onDestroy() {
        // The field is cleared only if it still points here, so a newer editor's registration
        // outlives this one's destroy.
        if (FontSelector.textEditor == this) {
            FontSelector.textEditor = null;
        }
        super.onDestroy();
    }
}
