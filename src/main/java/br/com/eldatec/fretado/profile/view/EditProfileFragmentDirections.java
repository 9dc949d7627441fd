/*
 * Supplies the one navigation action leaving the edit-profile screen for the company screen, as a
 * NavDirections that carries only the action id and no arguments.
 */
package br.com.eldatec.fretado.profile.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import br.com.eldatec.R;

public class EditProfileFragmentDirections {
  private EditProfileFragmentDirections() {
  }

  public static NavDirections actionEditProfileFragmentToCompanyFragment() {
    return new ActionOnlyNavDirections(R.id.action_editProfileFragment_to_companyFragment);
  }
}
