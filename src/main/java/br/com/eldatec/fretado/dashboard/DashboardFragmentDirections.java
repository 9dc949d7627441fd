/*
 * Static factories for the navigation actions that leave the dashboard. Each returns an
 * ActionOnlyNavDirections holding one action id and no arguments, which a NavController can
 * navigate with.
 */
package br.com.eldatec.fretado.dashboard;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import br.com.eldatec.R;

public class DashboardFragmentDirections {
  /**
   * The constructor is private because the class only offers static factories.
   */
  private DashboardFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionProfileToEditProfile() {
    return new ActionOnlyNavDirections(R.id.actionProfileToEditProfile);
  }

  @NonNull
  public static NavDirections actionDashboardFragmentToLogin() {
    return new ActionOnlyNavDirections(R.id.action_dashboardFragment_to_login);
  }

  @NonNull
  public static NavDirections actionDashboardFragmentToReviewFragment() {
    return new ActionOnlyNavDirections(R.id.action_dashboardFragment_to_reviewFragment);
  }

  @NonNull
  public static NavDirections dashboardToSuggest() {
    return new ActionOnlyNavDirections(R.id.dashboardToSuggest);
  }
}
