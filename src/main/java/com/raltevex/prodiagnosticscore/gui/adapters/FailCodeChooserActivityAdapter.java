/*
 * Lists the fail codes of the current test as checkable rows. As rows are checked and unchecked,
 * three things are kept in step: the current test's chosen fail codes, the set of checked
 * positions, and whether the activity's OK button is enabled. Each row's label is built from the
 * fail code's code, its localized description, or both, depending on the current test suite's
 * display mode. When the list has exactly one fail code, that row is checked automatically and
 * locked.
 */
package com.raltevex.prodiagnosticscore.gui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.gui.FailCodeChooserActivity;
import com.raltevex.prodiagnosticscore.utils.HtmlUtils;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FailCodeChooserActivityAdapter extends ArrayAdapter<Object>
{
   private List<Object>			failCodes;
   private Context              context;
   /**
    * Remembers which rows are checked, by position, so a row inflated again by getView gets its
    * checkbox state back.
    */
   private Set<Integer>         checkedPositions = new HashSet<>();
   private Button				okButton;
   /**
    * The language preference, read once at construction and empty when unset, is used to pick each
    * fail code's description.
    */
   String locale;

   public FailCodeChooserActivityAdapter(Context context, int resource, List<Object> objects)
   {
      super(context, resource, objects);

      this.context = context;
      this.failCodes = objects;

      // The context must be a FailCodeChooserActivity whose layout already contains buttonViewOk,
      // because the button is looked up here, once, when the adapter is built.
      okButton = (Button)((FailCodeChooserActivity)context).findViewById(R.id.buttonViewOk);

      locale = PreferencesManager.getString("lang", "");
   }

   @NonNull
   @Override
   public View getView(final int position, View convertView, @NonNull ViewGroup parent)
   {
      LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      View view = layoutInflater.inflate(R.layout.item_fail_code_chooser, parent, false);

      TextView textView = (TextView)view.findViewById(R.id.item_text);

      final CheckBox checkBox = (CheckBox)view.findViewById(R.id.item_checkBox);

      // The saved state is applied before the listener is attached, so restoring a checked row
      // does not add its fail code to the test a second time.
      checkBox.setChecked(checkedPositions.contains(position));

      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
         {
            // position indexes both this adapter's list and the current test's fail code list, so
            // the two lists must be in the same order. When there is no current test, nothing is
            // recorded and the OK button keeps its current state.
            Test test = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();

            if (isChecked)
            {
               if (test != null)
               {
                  FailCode failCode = (FailCode)test.getFailCodes().get(position);

                  test.addFailCode(failCode);

                  checkedPositions.add(position);

                  okButton.setEnabled(true);
               }
            }
            else
            {
               if (test != null)
               {
                  FailCode failCode = (FailCode)test.getFailCodes().get(position);

                  test.removeFailCode(failCode);

                  checkedPositions.remove(position);

                  // OK stays enabled while any row is still checked.
                  boolean isEnabled = !checkedPositions.isEmpty();

                  okButton.setEnabled(isEnabled);
               }
            }
         }
      });

      // Because the listener is already attached, checking the only row here runs it if the box
      // was unchecked. That adds the single fail code to the test and enables OK; if the row was
      // already checked, setChecked does nothing and the code is not added again. Making the box
      // unclickable keeps it checked.
      if (failCodes.size() == 1)
      {
         checkBox.setChecked(true);

         checkBox.setClickable(false);
      }

      FailCode failCode = (FailCode)failCodes.get(position);

      StringBuilder builder = new StringBuilder();

      TestSuite currentTestSuite = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTestSuite();

      // Description-only is the default when there is no current test suite.
      String failCodeDisplayMode = "DESCRIPTION_ONLY";

      if (currentTestSuite != null)
      {
         failCodeDisplayMode = currentTestSuite.getFailCodeDisplayMode();
      }

      // Mode names are compared ignoring case, and any value other than the two tested here shows
      // only the description. For CODE_AND_DESCRIPTION, the label is the bolded code, then " - ",
      // then the description for the saved locale.
      if (failCodeDisplayMode.equalsIgnoreCase("CODE_ONLY"))
      {
         builder.append(HtmlUtils.addBold(failCode.getCode()));
      }
      else if (failCodeDisplayMode.equalsIgnoreCase("CODE_AND_DESCRIPTION"))
      {
         builder.append(HtmlUtils.addBold(failCode.getCode()));

         builder.append(" - ");

         builder.append(failCode.getDescriptionForLocale(locale));
      }
      else
      {
         builder.append(failCode.getDescriptionForLocale(locale));
      }

      // Html.fromHtml turns the built string into styled text, so the bold markup from HtmlUtils,
      // and any markup inside a description, is rendered as HTML.
      textView.setText(Html.fromHtml(builder.toString()));

      view.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // When there is a single locked code, tapping the row does nothing. Otherwise a tap
            // anywhere on the row toggles the checkbox, which runs its listener just like tapping
            // the box itself.
            if (failCodes.size() > 1)
            {
               checkBox.toggle();
            }
         }
      });

      return view;
   }
}
