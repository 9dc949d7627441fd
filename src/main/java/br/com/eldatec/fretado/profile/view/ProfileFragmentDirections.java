/*
 * Holds the one navigation action from the profile screen to the review screen, returned as an
 * argument-free NavDirections built from its action id.
 */
package br.com.eldatec.fretado.profile.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import br.com.eldatec.R;

public class ProfileFragmentDirections {
  private ProfileFragmentDirections() {
  }

  public static NavDirections actionProfileFragmentToReviewFragment2() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_reviewFragment2);
  }
}
