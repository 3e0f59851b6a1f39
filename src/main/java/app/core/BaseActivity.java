/*
 * Base activity that hands context attachment, the application context and resources to an
 * ActivityDelegate, so that the delegate's theme and language settings apply to every subclass.
 * Theme and language are changed through the delegate, and the two listener callbacks do nothing
 * unless a subclass overrides them.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import localization.ActivityDelegate;
import localization.ThemeLanguageListener;

public abstract class BaseActivity extends AppCompatActivity implements ThemeLanguageListener {
    /**
     * Created during construction, which is before attachBaseContext, so it can wrap the base
     * context.
     */
    private ActivityDelegate activityDelegate = new ActivityDelegate(this);

	@Override
      protected void attachBaseContext(final Context base) {
          super.attachBaseContext(this.activityDelegate.attachBaseContext(base));
      }

      @Override
      public Context getApplicationContext() {
          return this.activityDelegate.getApplicationContext(super.getApplicationContext());
      }

      @Override
      public Resources getResources() {
          return this.activityDelegate.getResources(super.getResources());
      }

      /**
       * Empty by default; subclasses override this and onLanguageChanged to react to changes.
       */
      @Override
      public void onThemeChanged() {
      }

      @Override
      public void onLanguageChanged() {
      }

      public final void applyTheme(final String themePref) {
          this.activityDelegate.applyTheme(themePref);
      }

      public final void setLanguage(final String languagePref) {
          this.activityDelegate.setLanguage(this, languagePref);
      }

      @Override
      public void onCreate(final Bundle savedInstanceState) {
          // The delegate is attached and its onCreate runs before super.onCreate.
          this.activityDelegate.attach(this);
          this.activityDelegate.onCreate(savedInstanceState);
          super.onCreate(savedInstanceState);
      }

      @Override
      public void onResume() {
          super.onResume();
          // Runs after the activity's own resume.
          this.activityDelegate.onResume(this);
      }

}
