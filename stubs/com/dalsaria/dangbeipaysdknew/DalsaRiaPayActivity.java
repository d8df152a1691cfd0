// Stand-in for the pay SDK's payment Activity (com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity),
// which is not available. It takes no payment: it answers RESULT_CANCELED (unpaid) for the pay id
// in the "PID" extra. Only a test's own call to setPaid(true) makes it answer RESULT_OK.
package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DalsaRiaPayActivity extends Activity {

	private static boolean paid = false;

	/** For tests only: whether the next payments count as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("PID", getIntent().getStringExtra("PID"));
		setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
		finish();
	}
}
