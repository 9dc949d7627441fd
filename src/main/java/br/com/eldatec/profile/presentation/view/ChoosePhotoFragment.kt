package br.com.eldatec.profile.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import br.com.eldatec.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Asks where the new profile photo comes from. It only reports the choice; the host observes take
 * and fromGallery, dismisses this dialog and opens the camera or the gallery.
 */
@AndroidEntryPoint(DialogFragment::class)
class ChoosePhotoFragment : Hilt_ChoosePhotoFragment() {

    val take = MutableLiveData<Boolean>()
    val fromGallery = MutableLiveData<Boolean>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.choose_photo_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.takePicture).setOnClickListener {
            take.value = true
        }
        view.findViewById<Button>(R.id.chooseFromGallery).setOnClickListener {
            fromGallery.value = true
        }
    }
}
