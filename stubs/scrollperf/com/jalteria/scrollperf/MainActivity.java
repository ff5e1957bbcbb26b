/*
 * STAND-IN for the outside ScrollPerf app (package com.jalteria.scrollperf) that JalteRia's UX
 * use cases launch. It scrolls a long list for three seconds, counts the frames drawn meanwhile,
 * writes that frame rate to the RESULTS_FILE extra in the workloads' result form and returns 222.
 */
package com.jalteria.scrollperf;

import android.app.Activity;
import android.os.Bundle;
import android.view.Choreographer;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.FileWriter;
import java.io.IOException;

public class MainActivity extends Activity implements Choreographer.FrameCallback {

	private static final long SCROLL_NANOS = 3000000000L;
	private ListView list;
	private long firstFrame;
	private int frames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] items = new String[2000];
		for (int i = 0; i < items.length; i++) {
			items[i] = "Item " + (i + 1);
		}
		list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		setContentView(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		firstFrame = 0;
		frames = 0;
		Choreographer.getInstance().postFrameCallback(this);
	}

	@Override
	public void doFrame(long frameTimeNanos) {
		if (firstFrame == 0) {
			firstFrame = frameTimeNanos;
		} else {
			frames++;
		}
		long elapsed = frameTimeNanos - firstFrame;
		if (elapsed < SCROLL_NANOS) {
			list.scrollListBy(12);
			Choreographer.getInstance().postFrameCallback(this);
		} else {
			writeResult(frames * 1e9 / elapsed);
			setResult(222);
			finish();
		}
	}

	private void writeResult(double fps) {
		String file = getIntent().getStringExtra("RESULTS_FILE");
		if (file == null) {
			return;
		}
		try (FileWriter out = new FileWriter(file)) {
			out.write("<test>\n\t<name>Scroll List</name>\n\t<score>" + fps + "</score>\n\t<units>fps</units>\n</test>");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
