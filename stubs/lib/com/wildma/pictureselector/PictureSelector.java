// Stand-in for the PictureSelector library: picks an image from the system gallery for a fragment.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * PictureSelector.create(fragment, requestCode).selectPicture(...) opens the system gallery. The
 * fragment then gets onActivityResult(requestCode, RESULT_OK, data) with the picked image's file
 * path (a copy in the cache directory) in data's "image_Path" extra, or (requestCode,
 * RESULT_CANCELED, null) when nothing was picked. Cropping is not offered: the crop arguments are
 * ignored and the whole image is returned.
 */
public class PictureSelector {

    private static final String EXTRA_IMAGE_PATH = "image_Path";
    private static final String TAG = "PictureSelector";

    private final Fragment fragment;
    private final int requestCode;

    private PictureSelector(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Fragment fragment, int requestCode) {
        return new PictureSelector(fragment, requestCode);
    }

    public void selectPicture(boolean cropEnabled, int cropWidth, int cropHeight, int aspectX, int aspectY) {
        PickerFragment picker = new PickerFragment();
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        picker.setArguments(args);
        fragment.getChildFragmentManager().beginTransaction().add(picker, TAG).commitAllowingStateLoss();
    }

    /**
     * Invisible child fragment that runs the system picker and hands the result to its parent
     * fragment.
     */
    public static class PickerFragment extends Fragment {

        private static final int PICK = 1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(PictureSelectUtils.albumIntent(), PICK);
            }
        }

        @Override
        public void onActivityResult(int code, int resultCode, Intent data) {
            super.onActivityResult(code, resultCode, data);
            if (code != PICK || getContext() == null) {
                return;
            }
            String path = PictureSelectUtils.resultPath(getContext(), false, resultCode, data);
            Fragment parent = getParentFragment();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (parent == null) {
                return;
            }
            int requestCode = getArguments().getInt("requestCode");
            if (path != null) {
                parent.onActivityResult(requestCode, Activity.RESULT_OK,
                        new Intent().putExtra(EXTRA_IMAGE_PATH, path));
            } else {
                parent.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        }
    }
}
