// Stand-in for the simplecropimage library's CropImage (not served by any registry): a centred fixed-ratio crop with Save and Cancel.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	/**
	 * Never read here, unlike the library, which uses it when sizing its output.
	 */
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	private String path;
	private Bitmap bitmap;
	private int aspectX;
	private int aspectY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		path = intent.getStringExtra(IMAGE_PATH);
		aspectX = Math.max(1, intent.getIntExtra(ASPECT_X, 1));
		aspectY = Math.max(1, intent.getIntExtra(ASPECT_Y, 1));
		if (path != null && new File(path).isFile()) {
			// A stream we close ourselves, as decodeFile's own close fails under Robolectric's native graphics.
			try (FileInputStream in = new FileInputStream(path)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				bitmap = null;
			}
		}
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		ImageView image = new ImageView(this);
		image.setImageBitmap(bitmap);
		// Cancel is android.R.id.button2 and Save android.R.id.button1.
		Button cancel = button("Cancel", android.R.id.button2);
		Button save = button("Save", android.R.id.button1);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
		buttons.addView(save, new LinearLayout.LayoutParams(0, -2, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
		setContentView(root);
	}

	private Button button(String text, int id) {
		Button b = new Button(this);
		b.setText(text);
		b.setId(id);
		return b;
	}

	// Keeps the largest centred rectangle of the requested ratio and writes it back as JPEG.
	private void save() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cw = w;
		int ch = (int) ((long) w * aspectY / aspectX);
		if (ch > h) {
			ch = h;
			cw = (int) ((long) h * aspectX / aspectY);
		}
		cw = Math.max(1, cw);
		ch = Math.max(1, ch);
		Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
		try (FileOutputStream out = new FileOutputStream(path)) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		finish();
	}
}
