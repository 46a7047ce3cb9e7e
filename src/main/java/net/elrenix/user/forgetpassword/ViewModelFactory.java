/*
 * Builds RetrievePasswordViewModel with a new RetrievePasswordRepository, because the default
 * provider cannot pass a constructor argument; any other requested class throws
 * IllegalArgumentException.
 */
package net.elrenix.user.forgetpassword;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(RetrievePasswordViewModel.class)) {
            return (T) new RetrievePasswordViewModel(new RetrievePasswordRepository());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
