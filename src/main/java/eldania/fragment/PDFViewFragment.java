package eldania.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.excoord.little.littleant_eldania.R;
import com.lm.artifex.mupdfdemo.MuPDFFragment;

import java.io.File;

import eldania.base.BaseFragment;
import eldania.utils.ToastUtils;

@SuppressLint("ValidFragment")
public class PDFViewFragment extends BaseFragment {
    private FrameLayout mContent;
    private String mPdfPath;
    private MuPDFFragment pdffragment;

    public PDFViewFragment() {
    }

    // The path is kept in the arguments, so a fragment the system recreates gets it back in onCreate.
    public PDFViewFragment(String pdfPath){
        this.mPdfPath = pdfPath;
        Bundle args = new Bundle();
        args.putString("pdfPath", pdfPath);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPdfPath = getArguments().getString("pdfPath");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mContent = new FrameLayout(inflater.getContext());
        mContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mContent.setId(R.id.pdf_container);
        return mContent;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean back() {
        finish();
        return true;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (mPdfPath == null){
            ToastUtils.getInstance(getActivity()).show("文件路径不能为空!");
            finish();
            return;
        }
        // A path not ending in ".pdf" (in any case) is treated as a bad file: it is deleted before
        // the fragment closes.
        if(!mPdfPath.toLowerCase().endsWith(".pdf")){  //文件格式错误！
            new File(mPdfPath).delete();
            ToastUtils.getInstance(getActivity()).show("文件格式错误!");
            finish();
            return;
        }
        File file = new File(mPdfPath);
        // An existing zero-length file is deleted; a missing file passes this check and goes on to
        // the viewer.
        if (file.exists() && file.length() <= 0){
            file.delete();
            ToastUtils.getInstance(getActivity()).show("文件内容不能为空!");
            finish();
            return;
        }

        checkAndShowPdf(mPdfPath);
    }

    private void checkAndShowPdf(String path) {
        showPDF(path);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPDF(String path) {
        pdffragment = new MuPDFFragment();
        pdffragment.setPluginContext(getActivity());
        Bundle pdfExtras = new Bundle();
        pdfExtras.putString("pdf_path", path);
        pdffragment.setArguments(pdfExtras);
        // The PDF view lives in the activity's framework FragmentManager under pdf_container, not
        // in a child manager, so it is removed by hand in onDestroy. It is added at once, while
        // pdf_container is on screen: a recreated activity may replace this fragment before the
        // framework manager would run the transaction.
        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.pdf_container, pdffragment).commitAllowingStateLoss();
        getActivity().getFragmentManager().executePendingTransactions();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal uses commitAllowingStateLoss so it does not throw after state is saved; other
        // exceptions are only logged.
        if(pdffragment != null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActivity() != null){
            try {
                getActivity().getFragmentManager().beginTransaction().remove(pdffragment).commitAllowingStateLoss();
            } catch (Exception e) {
               e.printStackTrace();
            }

        }

    }
}
