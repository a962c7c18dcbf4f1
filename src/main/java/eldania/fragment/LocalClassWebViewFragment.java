/*
 * Web view page that adds no behavior of its own: both constructors and onActivityPrepared pass
 * straight through to WebViewFragment.
 */
package eldania.fragment;

import android.os.Bundle;

public class LocalClassWebViewFragment extends WebViewFragment
{


	public LocalClassWebViewFragment()
	{
	}

	public LocalClassWebViewFragment(String url)
	{
		super(url);
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState)
	{
		super.onActivityPrepared(savedInstanceState);
	}
}
