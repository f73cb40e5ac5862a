/*
 * A picture picker grid. It lists the paths of the device's pictures from MediaStore and draws
 * each one with Glide, and it keeps the ticked paths in tap order so each tick can show its rank.
 * The setup arguments are read in onCreate. Loading waits for the storage permission, which is
 * either already held or asked for, with the answer handled in onRequestPermissionsResult. Taps,
 * the done button and a finished camera shot each end through returnResult, which hands the
 * activity the selection. The path of the camera's output file is kept in the saved state, so a
 * shot can still be collected after the fragment is recreated.
 */
package com.sollenex.android.common.multiImageSelector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.sollenex.android.R
import pub.devrel.easypermissions.EasyPermissions
import me.nereo.multi_image_selector.bean.ImageItem
import me.nereo.multi_image_selector.data.ImageStore
import java.io.File

/**
 * The picker's grid: the device's pictures, newest first, after a camera cell when show_camera is
 * set. In mode 1 taps tick up to max_select_count pictures and "done" returns them; in any other
 * mode one tap returns that picture. The paths go back to the picker's caller under "select_result".
 */
class ImageGridFragment : Fragment() {

    /**
     * The defaults here match the fallbacks that onCreate passes to getInt and getBoolean.
     */
    private var maxSelectCount = 9
    private var selectCountMode = 1
    private var showCamera = true
    private val images = ArrayList<String>()
    /**
     * Ordered by tick time. A path's index plus one is the number drawn on its cell.
     */
    private val selected = ArrayList<String>()
    private val imageAdapter = ImageAdapter()
    private var doneText: TextView? = null
    /**
     * Set just before the camera starts, and read in onActivityResult to find the shot.
     */
    private var cameraFile: File? = null

    fun getImageAdapter(): ImageAdapter = imageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments an empty Bundle is used, so every setting takes its default.
        val args = arguments ?: Bundle()
        maxSelectCount = args.getInt("max_select_count", 9)
        selectCountMode = args.getInt("select_count_mode", 1)
        showCamera = args.getBoolean("show_camera", true)
        // Preselected paths start ticked in the order given, so their badges count from 1.
        args.getStringArrayList("default_selected_list")?.let { selected.addAll(it) }
        // Restores the pending shot's path, which lets onActivityResult accept a picture taken
        // while the fragment was destroyed.
        savedInstanceState?.getString(KEY_CAMERA_FILE)?.let { cameraFile = File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState.putString(KEY_CAMERA_FILE, it.absolutePath) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.mis_image_grid_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doneText = view.findViewById(R.id.mis_grid_done)
        view.findViewById<View>(R.id.mis_grid_back).setOnClickListener {
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.finish()
        }
        // The button is also disabled while nothing is ticked. This check keeps an empty result
        // from ever being returned.
        doneText?.setOnClickListener { if (selected.isNotEmpty()) returnResult() }
        val grid = view.findViewById<GridView>(R.id.mis_grid)
        grid.adapter = imageAdapter
        grid.setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        // Sets the "n of max" label before any pictures load, so preselected counts show at once.
        updateDone()
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadImages()
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted permission leads to a load. If it is refused, the grid keeps just the
        // camera cell, or stays empty.
        if (requestCode == REQUEST_STORAGE && EasyPermissions.hasPermissions(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadImages()
        }
    }

    /**
     * Clears the list and requeries it each time, so a second call does not add duplicates.
     */
    private fun loadImages() {
        images.clear()
        val cursor = requireContext().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA), null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")
        cursor?.use {
            while (it.moveToNext()) {
                val path = it.getString(0)
                // Skips rows with no path and files that no longer exist on disk, so the grid
                // shows only files it can open.
                if (path != null && File(path).exists()) images.add(path)
            }
        }
        // Publishes the same paths to ImageStore with each file's name, modified time and parent
        // folder. A file with no parent gets an empty folder.
        ImageStore.setImages(ArrayList(images.map { ImageItem(it, File(it).name, File(it).lastModified(), File(it).parent ?: "") }))
        imageAdapter.notifyDataSetChanged()
    }

    private fun onItemClick(position: Int) {
        // With the camera shown, position 0 is the camera cell. In multi mode with 9 of 9 ticked,
        // it shows the limit toast instead of opening the camera.
        if (showCamera && position == 0) {
            if (selectCountMode == 1 && selected.size >= maxSelectCount) {
                Toast.makeText(context, getString(R.string.mis_grid_max, maxSelectCount), Toast.LENGTH_SHORT).show()
                return
            }
            openCamera()
            return
        }
        val path = imageAdapter.getItem(position)
        // Any mode other than 1 replaces the selection with the tapped picture and returns it at
        // once.
        if (selectCountMode != 1) {
            selected.clear()
            selected.add(path)
            returnResult()
            return
        }
        // Unticking shifts later picks down. With a, b and c ticked, removing b makes c show 2.
        if (selected.contains(path)) {
            selected.remove(path)
        } else if (selected.size >= maxSelectCount) {
            Toast.makeText(context, getString(R.string.mis_grid_max, maxSelectCount), Toast.LENGTH_SHORT).show()
            return
        } else {
            selected.add(path)
        }
        // The whole grid is redrawn, since removing one pick can renumber the badges on other
        // cells.
        updateDone()
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Names the file by the current time in milliseconds inside the public Pictures folder,
     * creates that folder if needed, and passes the file as the camera's output.
     */
    private fun openCamera() {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
        cameraFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = cameraFile
        // The file must exist as well as RESULT_OK, because the camera writes to it only when a
        // shot is actually taken.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            // A new shot is returned at once, after what was already ticked.
            selected.add(file.absolutePath)
            returnResult()
        }
    }

    private fun updateDone() {
        // The label is filled with the count and the maximum, for example 2 and 9. The button
        // turns off when the count is 0.
        doneText?.text = getString(R.string.mis_grid_done, selected.size, maxSelectCount)
        doneText?.isEnabled = selected.isNotEmpty()
    }

    private fun returnResult() {
        // A copy of the list is sent, so later changes to selected do not reach the result.
        activity?.setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", ArrayList(selected)))
        activity?.finish()
    }

    inner class ImageAdapter : BaseAdapter() {
        /**
         * Computed on every use from showCamera, so the camera cell shifts each picture one
         * position down.
         */
        private val offset get() = if (showCamera) 1 else 0

        override fun getCount(): Int = images.size + offset

        /**
         * With the camera cell shown, position 1 maps to images[0].
         */
        override fun getItem(position: Int): String = images[position - offset]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.mis_image_grid_item, parent, false)
            val image = view.findViewById<ImageView>(R.id.mis_grid_image)
            val check = view.findViewById<TextView>(R.id.mis_grid_check)
            if (showCamera && position == 0) {
                // Cancels any Glide load still aimed at this recycled view, so an old picture
                // cannot land on the camera cell later.
                Glide.clear(image)
                image.scaleType = ImageView.ScaleType.CENTER
                image.setImageResource(android.R.drawable.ic_menu_camera)
                image.contentDescription = getString(R.string.mis_grid_camera)
                check.text = ""
                check.setBackgroundColor(0)
                return view
            }
            val path = getItem(position)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(parent.context).load(File(path)).centerCrop().into(image)
            // The badge shows the pick's rank, and the tint marks whether the picture is ticked.
            val index = selected.indexOf(path)
            check.text = if (index >= 0) (index + 1).toString() else ""
            check.setBackgroundColor(if (index >= 0) 0xFF1D8EFF.toInt() else 0x66000000)
            return view
        }
    }

    companion object {
        /**
         * These codes tell the permission answer apart from the camera's result.
         */
        private const val REQUEST_STORAGE = 110
        private const val REQUEST_CAMERA = 111
        private const val KEY_CAMERA_FILE = "camera_file"

        /**
         * The bundle's keys are the ones read in onCreate.
         */
        fun newInstance(bundle: Bundle): ImageGridFragment = ImageGridFragment().apply { arguments = bundle }
    }
}
