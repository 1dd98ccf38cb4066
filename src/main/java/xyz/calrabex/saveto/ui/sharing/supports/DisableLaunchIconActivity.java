package xyz.calrabex.saveto.ui.sharing.supports;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import d.b.c.g_2;

import e.b.a.a.x.o;

import f.i.b.e_2;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ui.MainActivity;

public final class DisableLaunchIconActivity extends g_2 {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_disable_launch_icon);
    View button = this.findViewById(R.id.btOk);
    e_2.d(button, "findViewById(R.id.btOk)");
    ((MaterialButton)button).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clicked) {
        (new Thread(new Runnable() {
          @Override
          public final void run() {
            c.a.a.a.a settings = c.a.a.a.a.e_3;
            settings.d().putBoolean("hide_launcher_icon", true);
            settings.d().apply();
            String version = DisableLaunchIconActivity.this.getString(R.string.settings_version);
            e_2.d(version, "getString(R.string.settings_version)");
            e_2.e(version, "value");
            settings.d().putString("settings_version", version);
            settings.d().apply();
            Context applicationContext = DisableLaunchIconActivity.this.getApplicationContext();
            e_2.d(applicationContext, "applicationContext");
            String name = MainActivity.class.getName();
            e_2.d(name, "MainActivity::class.java.name");
            // Disable the launcher entry of MainActivity
            settings.i(applicationContext, name, 2);
          }
        })).start();
        View anchor = DisableLaunchIconActivity.this.findViewById(R.id.btOk);
        CharSequence message = anchor.getResources().getText(R.string.icon_disabled_now);

        // Walk up to the nearest CoordinatorLayout or the content frame to host the snackbar
        ViewGroup parentGroup = null;
        // The first CoordinatorLayout ends the search. Otherwise every FrameLayout found replaces
        // the previous pick, so the outermost one wins, unless the content frame is reached first.
        // The loop ends when a parent is not a View.
        while (anchor != null) {
          if (anchor instanceof CoordinatorLayout) {
            parentGroup = (ViewGroup) anchor;
            break;
          }
          if (anchor instanceof FrameLayout) {
            if (anchor.getId() == android.R.id.content) {
              parentGroup = (ViewGroup) anchor;
              break;
            }
            parentGroup = (ViewGroup) anchor;
          }
          ViewParent parent = anchor.getParent();
          anchor = parent instanceof View ? (View) parent : null;
        }
        // This is reached only when the button has no CoordinatorLayout or FrameLayout anywhere
        // above it.
        if (parentGroup == null) {
          throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        Context context = parentGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray attributes = context.obtainStyledAttributes(Snackbar.s);
        // -1 marks a theme attribute that is not set. Both attributes must resolve to use the
        // material snackbar layout.
        int firstResourceId = attributes.getResourceId(0, -1);
        int secondResourceId = attributes.getResourceId(1, -1);
        // The TypedArray is released once both ids are read. It must not be accessed after this
        // call.
        attributes.recycle();
        boolean materialTheme = firstResourceId != -1 && secondResourceId != -1;
        // Passing parentGroup with attachToRoot false only supplies layout params. The snackbar
        // view is not added to the hierarchy here.
        SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(materialTheme
                ? R.layout.mtrl_layout_snackbar_include
                : R.layout.design_layout_snackbar_include, parentGroup, false);
        Snackbar snackbar = new Snackbar(context, parentGroup, content, content);
        ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getMessageView().setText(message);
        snackbar.e_3 = 0;
        snackbar.c.setAnimationMode(0);
        o manager = o.b();
        int duration = snackbar.i();
        o.b callback = snackbar.n;
        synchronized(manager.a) {
          if (manager.c(callback)) {
            o.c_2 current = manager.c;
            current.b = duration;
            manager.b.removeCallbacksAndMessages(manager.c);
            manager.g(manager.c);
          } else {
            if (manager.d(callback)) {
              manager.d.b = duration;
            } else {
              manager.d = new o.c_2(duration, callback);
            }

            o.c_2 current = manager.c;
            if (current == null || !manager.a(current, 4)) {
              manager.c = null;
              manager.h();
            }
          }

        }
      }
    });
  }
}
