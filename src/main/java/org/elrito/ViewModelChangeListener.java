package org.elrito;

/**
 * Interface to be implemented by classes which are to be notified on changes on a
 * {@link ViewModel} 
 * 
 */
public interface ViewModelChangeListener {
    /**
     * Called after the view model changes, with the model that changed.
     */
    void handleViewModelChanged(ViewModel viewModel);
}
