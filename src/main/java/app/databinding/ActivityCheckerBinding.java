package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cydaren.scrabblechecker.R;

/**
 * View binding for layout activity_checker, written as the generated one would be.
 */
public final class ActivityCheckerBinding {
  private final LinearLayout rootView;

  public final LinearLayout adBanner1;

  public final LinearLayout adBanner2;

  public final LinearLayout adBanner3;

  public final LinearLayout adContainer;

  public final Button g;

  public final Button h;

  public final Button i;

  public final Button j;

  public final EditText k;

  public final Toolbar p;

  public final ImageView q;

  public final LinearLayout r;

  public final TextView s;

  public final TextView v;

  private ActivityCheckerBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.adBanner1 = rootView.findViewById(R.id.adBanner1);
    this.adBanner2 = rootView.findViewById(R.id.adBanner2);
    this.adBanner3 = rootView.findViewById(R.id.adBanner3);
    this.adContainer = rootView.findViewById(R.id.adContainer);
    this.g = rootView.findViewById(R.id.g);
    this.h = rootView.findViewById(R.id.h);
    this.i = rootView.findViewById(R.id.i);
    this.j = rootView.findViewById(R.id.j);
    this.k = rootView.findViewById(R.id.k);
    this.p = rootView.findViewById(R.id.p);
    this.q = rootView.findViewById(R.id.q);
    this.r = rootView.findViewById(R.id.r);
    this.s = rootView.findViewById(R.id.s);
    this.v = rootView.findViewById(R.id.v);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityCheckerBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_checker, null, false);
    return new ActivityCheckerBinding((LinearLayout) root);
  }
}
