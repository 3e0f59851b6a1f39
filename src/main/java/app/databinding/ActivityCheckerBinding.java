/*
 * Builds typed references to the checker screen's views. inflate creates the layout's view tree
 * with no parent and hands its root to the private constructor, which looks up each view once by
 * id and keeps it in a final field. Callers use getRoot as the activity's content view and reach
 * every view through these fields instead of calling findViewById again.
 */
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

  public final Button checkButton;

  public final Button clearButton;

  public final Button definitionButton;

  public final Button dictionaryButton;

  public final EditText wordsInput;

  public final Toolbar toolbar;

  public final ImageView resultIcon;

  public final LinearLayout resultPanel;

  public final TextView resultText;

  public final TextView wordListName;

  private ActivityCheckerBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // findViewById returns null for an id absent from the inflated layout, so a field can end up
    // null rather than the constructor failing.
    this.adBanner1 = rootView.findViewById(R.id.adBanner1);
    this.adBanner2 = rootView.findViewById(R.id.adBanner2);
    this.adBanner3 = rootView.findViewById(R.id.adBanner3);
    this.adContainer = rootView.findViewById(R.id.adContainer);
    this.checkButton = rootView.findViewById(R.id.checkButton);
    this.clearButton = rootView.findViewById(R.id.clearButton);
    this.definitionButton = rootView.findViewById(R.id.definitionButton);
    this.dictionaryButton = rootView.findViewById(R.id.dictionaryButton);
    this.wordsInput = rootView.findViewById(R.id.wordsInput);
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.resultIcon = rootView.findViewById(R.id.resultIcon);
    this.resultPanel = rootView.findViewById(R.id.resultPanel);
    this.resultText = rootView.findViewById(R.id.resultText);
    this.wordListName = rootView.findViewById(R.id.wordListName);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityCheckerBinding inflate(LayoutInflater inflater) {
    // With a null parent and attachToRoot false, inflate returns the layout's own root. The cast
    // then requires that root to be a LinearLayout, and throws ClassCastException if it is not.
    View root = inflater.inflate(R.layout.activity_checker, null, false);
    return new ActivityCheckerBinding((LinearLayout) root);
  }
}
