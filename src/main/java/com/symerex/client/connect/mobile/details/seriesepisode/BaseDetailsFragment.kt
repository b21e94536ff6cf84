/*
 * Serves as the base for detail screens that show a spinner while loading. A subclass supplies
 * loadDetails, which runs as soon as the view exists. The subclass must assign spinner before any
 * loading call, because every show or hide call changes the spinner's visibility. Fullscreen
 * loading also makes the host window non-focusable until it is hidden, so show and hide calls
 * should come in pairs.
 */
package com.symerex.client.connect.mobile.details.seriesepisode

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.client.common.lib.core.view.LoadingView
import app.ui.screen.BaseFragment
import com.amarillo.tv.platform.R

abstract class BaseDetailsFragment : BaseFragment(), LoadingView {
    /**
     * Subclasses assign this. Touching it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var spinner: ProgressBar
    protected lateinit var detailsRecycler: RecyclerView
    protected var pageTitle: String? = null

    protected fun setActionBarTitle(title: String) {
        // This throws ClassCastException if the host is not an AppCompatActivity. If there is no
        // support action bar, the method does nothing.
        val activity = requireActivity() as AppCompatActivity
        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.color.transparent)
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.title = title
        }
    }

    protected fun setSpinnerVisible(visible: Boolean) {
        // GONE is used rather than INVISIBLE, so the hidden spinner takes no layout space.
        spinner.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showLoading() {
        setSpinnerVisible(true)
    }

    override fun hideLoading() {
        setSpinnerVisible(false)
    }

    override fun hideFullscreenLoading() {
        // When the fragment is not attached, the window flag is left as it is, but the spinner is
        // still hidden.
        if (isAdded) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        setSpinnerVisible(false)
    }

    override fun showFullscreenLoading() {
        if (isAdded) {
            // Keep the window from taking focus while loading
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
        setSpinnerVisible(true)
    }

    abstract fun loadDetails()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after the base setup, so the views bound during view creation are ready for
        // the subclass loader.
        loadDetails()
    }

    override fun showDialog(dialogFragment: DialogFragment) {
        // The dialog is shown through the activity's fragment manager under one fixed tag.
        dialogFragment.show(requireActivity().supportFragmentManager, "dialog_fragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
