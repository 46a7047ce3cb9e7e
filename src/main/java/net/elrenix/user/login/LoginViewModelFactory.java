/*
 * Builds LoginViewModel for ViewModelProvider, giving it a repository over a fresh
 * LoginDataSource, since the provider cannot call its repository-taking constructor itself.
 */
package net.elrenix.user.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import net.elrenix.user.data.LoginDataSource;
import net.elrenix.user.data.LoginRepository;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

	@NonNull
	@Override
	@SuppressWarnings("unchecked")
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		// Passes for LoginViewModel or any supertype of it, such as ViewModel; any other class
		// throws.
		if (modelClass.isAssignableFrom(LoginViewModel.class)) {
			return (T) new LoginViewModel(LoginRepository.create(new LoginDataSource()));
		} else {
			throw new IllegalArgumentException("Unknown ViewModel class");
		}
	}
}
