// Stand-in for the hlibs library's activity base class (no registry serves hlibs): an Activity.
package huynguyen.hlibs.android.activity;

import android.app.Activity;

public class t extends Activity {
}
