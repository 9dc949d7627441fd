/*
 * Static factories for the two navigation actions from first access, to home and to company. Each
 * wraps its action id in an ActionOnlyNavDirections with no arguments.
 */
package br.com.eldatec.fretado.firstaccess.view;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import br.com.eldatec.R;

public class FirstAccessFragmentDirections {
  private FirstAccessFragmentDirections() {
  }

  @NonNull
  public static NavDirections firstAccessToHome() {
    return new ActionOnlyNavDirections(R.id.firstAccessToHome);
  }

  @NonNull
  public static NavDirections actionFirstAccessToCompany() {
    return new ActionOnlyNavDirections(R.id.actionFirstAccessToCompany);
  }
}
