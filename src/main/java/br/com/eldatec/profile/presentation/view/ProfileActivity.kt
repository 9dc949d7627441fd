/*
 * Shows the user's profile screen and handles its actions. It fills the name, e-mail and photo
 * from the locally stored user, then refreshes the name when the view model's userLoaded value
 * arrives. Two switches save image and notification choices in SharedPref, and turning
 * notifications on subscribes to Firebase Messaging topics. A new photo comes from a chooser
 * dialog that starts the camera or the gallery behind permission checks. onActivityResult turns
 * the result into bytes and uploads them to Firebase Storage, and on success updates the stored
 * photo name and the image view.
 */
package br.com.eldatec.profile.presentation.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import br.com.eldatec.R
import br.com.eldatec.account.presentation.view.AccountActivity
import br.com.eldatec.account.presentation.viewmodel.AccountViewModel
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.CircleTransformation
import br.com.eldatec.core.common.PhotoHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.common.UnauthorizedHelper
import br.com.eldatec.core.repository.Repository

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage

import dagger.hilt.android.AndroidEntryPoint

import java.io.ByteArrayOutputStream

import javax.inject.Inject

import timber.log.Timber

@AndroidEntryPoint(AppCompatActivity::class)
class ProfileActivity : Hilt_ProfileActivity() {

    /**
     * Shared account view model: getLocalUser supplies the cached user for load(), and getUser
     * starts the refresh that observers() listens to.
     */
    private val viewModel: AccountViewModel by viewModels()

    /**
     * Field-injected by Hilt during super.onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var sharedPref: SharedPref

    override fun onCreate(savedInstanceState: Bundle?) {
        // The entry animation is set before super.onCreate, and finish() plays the matching
        // slide-out.
        overridePendingTransition(R.anim.slide_in, R.anim.no_change)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        // Fixed display text, not read from the package info, so it has to be edited by hand for
        // each release.
        findViewById<TextView>(R.id.version).text = "Versão 1.3.18-beta-build-2023-03-03T18:47Z"
        val showImages = sharedPref.getBoolean("showImages")
        // Switch states are restored before listeners() attaches the change listeners, so
        // restoring them does not write the prefs back or subscribe to topics.
        findViewById<SwitchCompat>(R.id.disableImages).isChecked = showImages
        val notifications = sharedPref.getBoolean("notifications")
        findViewById<SwitchCompat>(R.id.disableNotifications).isChecked = notifications
        listeners()
        // load() fills the view from the cached user at once, and getUser then fetches a fresh
        // copy. The observer registered afterwards still receives it, because LiveData hands the
        // latest value to a newly active observer.
        load()
        viewModel.getUser(this)
        observers()
    }

    fun observers() {
        // Only the name is refreshed; the e-mail and photo stay as load() set them, and a null
        // user leaves the screen unchanged.
        viewModel.userLoaded.observe(this) {
            if (it != null) {
                findViewById<TextView>(R.id.name).text = it.name
            }
        }
    }

    private fun listeners() {
        findViewById<Button>(R.id.termosPolicy).setOnClickListener {
            // Opens in Chrome when available, otherwise in any app that handles the plain URL
            val chromeUri = Uri.parse("googlechrome://navigate?url=https://transitapp.example/privacy-policy.html")
            val intent = Intent(Intent.ACTION_VIEW, chromeUri).apply {
                // resolveActivity returns null when no installed activity accepts the Chrome
                // scheme URI; the intent then keeps ACTION_VIEW but points at the plain https
                // address.
                if (resolveActivity(packageManager) == null) {
                    data = Uri.parse("https://transitapp.example/privacy-policy.html")
                }
            }
            startActivity(intent)
        }
        findViewById<Button>(R.id.account).setOnClickListener {
            Analytics.log(this, "MY_ACCOUNT")
            val intent = Intent(this, AccountActivity::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.review).setOnClickListener {
            Analytics.log(this, "REVIEW")
            // The store listing is looked up by this app's own package name.
            val appName = packageName
            try {
                // The market scheme is handled by the store app. When none is installed,
                // ActivityNotFoundException is thrown and the web listing opens instead.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appName")
                    )
                )
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appName")
                    )
                )
            }
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            Analytics.log(this, "CLOSE_PROFILE")
            finish()
        }
        findViewById<Button>(R.id.exit).setOnClickListener {
            Analytics.log(this, "EXIT")
            UnauthorizedHelper.logOut(this, sharedPref, repository)
        }
        findViewById<Button>(R.id.share).setOnClickListener {
            Analytics.log(this, "SHARE")
            share()
        }
        findViewById<ImageView>(R.id.photo).setOnClickListener {
            Analytics.log(this, "CHANGE_PHOTO")
            // A new dialog is made on each tap, and observeChooser ties its two LiveData fields to
            // this activity's lifecycle.
            val fragment = ChoosePhotoFragment()
            fragment.show(supportFragmentManager, "add_photo_dialog_fragment")
            observeChooser(fragment)
        }
        val disableImages = findViewById<SwitchCompat>(R.id.disableImages)
        // Each toggle writes straight to SharedPref under the same key onCreate reads, so the
        // choice persists across launches.
        disableImages.setOnCheckedChangeListener { _, isChecked ->
            sharedPref.put("showImages", isChecked)
        }
        val disableNotifications = findViewById<SwitchCompat>(R.id.disableNotifications)
        disableNotifications.setOnCheckedChangeListener { _, isChecked ->
            sharedPref.put("notifications", isChecked)
            // Turning notifications on subscribes to the topics again; turning them off hands
            // unsubscribing to UnauthorizedHelper.
            if (isChecked) {
                subscribeTopics()
            } else {
                UnauthorizedHelper.unsubscribeTopics(sharedPref)
            }
        }
    }

    /**
     * Subscribes to a per-user topic "user-<uid>" only when a non-empty uidFirebase is stored, and
     * always to the android_updates and general topics. Each call returns a Task, and only
     * successes are logged.
     */
    private fun subscribeTopics() {
        val uid = sharedPref.getString("uidFirebase")
        if (!uid.isNullOrEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic("user-$uid")
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Timber.i("Subscribed on topic user -> $uid")
                    }
                }
        }
        val androidUpdatesTopic = FirebaseMessaging.getInstance()
            .subscribeToTopic("android_updates")
        androidUpdatesTopic.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Timber.i("Subscribed on topic android_updates")
            }
        }
        val general = FirebaseMessaging.getInstance()
            .subscribeToTopic("general")
        general.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Timber.i("Subscribed on topic general")
            }
        }
    }

    private fun observeChooser(fragment: ChoosePhotoFragment) {
        // Both observers act only on a true value: the dialog is dismissed first, then the gallery
        // or camera flow starts.
        fragment.fromGallery.observe(this) { gallery ->
            if (gallery != null && gallery) {
                fragment.dismiss()
                chooseFromGallery()
            }
        }
        fragment.take.observe(this) { camera ->
            if (camera != null && camera) {
                fragment.dismiss()
                takePicture()
            }
        }
    }

    /**
     * With CAMERA granted, the capture intent starts only if some app can handle it, and its
     * result returns under REQUEST_IMAGE_CAPTURE. Without the permission, a request is made only
     * when no rationale is due.
     */
    private fun takePicture() {
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_REQUEST_CAMERA
                )
            }
        } else {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                takePictureIntent.resolveActivity(packageManager)?.also {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                }
            }
        }
    }

    /**
     * Uses the same permission pattern as takePicture, for READ_EXTERNAL_STORAGE. Once granted, it
     * wraps an ACTION_GET_CONTENT intent for any image type in a chooser titled from
     * R.string.select_photo, and the result returns under PICK_IMAGE.
     */
    private fun chooseFromGallery() {
        val permissionCheck = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_READ_EXTERNAL
                )
            }
        } else {
            val intent = Intent().apply {
                type = "image/*"
                action = Intent.ACTION_GET_CONTENT
            }
            startActivityForResult(
                Intent.createChooser(intent, this.getString(R.string.select_photo)),
                PICK_IMAGE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera branch checks RESULT_OK. With no output URI given, the capture app puts a
        // small bitmap in the "data" extra, which is read here and uploaded.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            data?.extras?.also {
                findViewById<ProgressBar>(R.id.progressBarPhoto).visibility = View.VISIBLE
                val imageBitmap = it.get("data") as Bitmap
                saveImage(getByteArray(imageBitmap))
            }
        }
        // The gallery branch does not check resultCode; a pick that returns no intent or no URI is
        // skipped, and the spinner is never shown.
        if (requestCode == PICK_IMAGE) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    findViewById<ProgressBar>(R.id.progressBarPhoto).visibility = View.VISIBLE
                    // An item that cannot be opened or decoded gives no bitmap and the save error.
                    val bm: Bitmap? = try {
                        MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                    } catch (e: Exception) {
                        Timber.e(e)
                        null
                    }
                    if (bm != null) {
                        saveImage(getByteArray(bm))
                    } else {
                        saveFailed()
                    }
                }
            }
        }
    }

    /**
     * Encodes to lossless PNG, where the quality argument 100 has no effect. saveImage decodes
     * these bytes again before making the JPEG.
     */
    private fun getByteArray(bmp: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * Decodes the PNG bytes back to a bitmap and re-encodes them as JPEG at quality 100. The
     * upload goes to users/<uid>.jpg, the same path load() builds from uidFirebase, so a new
     * upload replaces the user's previous photo. With no stored uid, nothing is uploaded and the
     * save error shows.
     */
    private fun saveImage(image: ByteArray) {
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        val usersRef = storageRef.child(USERS)
        val uid = sharedPref.getString("uidFirebase")
        if (!uid.isNullOrEmpty()) {
            val imageName = "$uid.jpg"
            val imageRef = usersRef.child(imageName)
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val data = baos.toByteArray()
            val uploadTask = imageRef.putBytes(data)
            // The listener runs when the upload finishes with either outcome, so the spinner shown
            // in onActivityResult is hidden in both cases.
            uploadTask.addOnCompleteListener { task ->
                findViewById<ProgressBar>(R.id.progressBarPhoto).visibility = View.GONE
                if (task.isSuccessful) {
                    // The stored name is the same for every upload by this user; for example, uid
                    // abc gives abc.jpg each time.
                    sharedPref.put("PHOTO", imageName)
                    // Reloads the circular image from the users folder, so the new upload shows
                    // without reopening the screen.
                    PhotoHelper.changePhoto(imageName, findViewById<ImageView>(R.id.photo), CircleTransformation(), USERS)
                    Snackbar.make(findViewById(R.id.layout), R.string.successful_saved, Snackbar.LENGTH_SHORT).show()
                } else {
                    Snackbar.make(findViewById(R.id.layout), getString(R.string.save_error_try_again), Snackbar.LENGTH_SHORT).show()
                }
            }
        } else {
            saveFailed()
        }
    }

    /** Hides the photo spinner and says the photo was not saved. */
    private fun saveFailed() {
        findViewById<ProgressBar>(R.id.progressBarPhoto).visibility = View.GONE
        Snackbar.make(findViewById(R.id.layout), getString(R.string.save_error_try_again), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Plain-text share through the system chooser, with a fixed subject and message.
     */
    private fun share() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "TransitApp")
            putExtra(Intent.EXTRA_TEXT, "Use o aplicativo TransitApp, baixe agora https://transitapp.example/share")
        }
        startActivity(Intent.createChooser(intent, "Compartilhar"))
    }

    /**
     * Reads the cached user at once; with no cached user, the fields keep their layout defaults.
     * The photo name is built as <uidFirebase>.jpg, matching what saveImage uploads.
     */
    private fun load() {
        val user = viewModel.getLocalUser()
        if (user != null) {
            findViewById<TextView>(R.id.email).text = user.userName
            findViewById<TextView>(R.id.name).text = user.name
            val fileName = "${user.uidFirebase}.jpg"
            PhotoHelper.changePhoto(fileName, findViewById<ImageView>(R.id.photo), CircleTransformation(), USERS)
        }
    }

    /**
     * Overridden so that every exit path, including the close button, plays the slide-out
     * animation.
     */
    override fun finish() {
        overridePendingTransition(R.anim.no_change, R.anim.slide_out)
        super.finish()
    }

    companion object {
        /**
         * Request codes that tell the two activity results apart in onActivityResult.
         */
        const val REQUEST_IMAGE_CAPTURE = 1
        /**
         * Codes passed with the camera and storage permission requests.
         */
        const val MY_PERMISSIONS_REQUEST_CAMERA = 10
        const val PICK_IMAGE = 11
        const val MY_PERMISSIONS_READ_EXTERNAL = 20
        /**
         * Storage folder the photos are uploaded to and loaded from.
         */
        const val USERS = "users"
    }
}
