/*
 * Static factories for the navigation actions from login, to first access or to the dashboard.
 * Each returns an ActionOnlyNavDirections with no arguments for that action id.
 */
package br.com.eldatec.fretado.login.view;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import br.com.eldatec.R;

public class LoginFragmentDirections {
  private LoginFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionFromLoginToFirstAccess() {
    return new ActionOnlyNavDirections(R.id.actionFromLoginToFirstAccess);
  }

  @NonNull
  public static NavDirections actionLoginToDashboard() {
    return new ActionOnlyNavDirections(R.id.actionLoginToDashboard);
  }
}
