package com.selravel.office.preview;

import com.previewlibrary.PreviewPageFragment;

/**
 * 图片预览的一页。
 */
public class PreviewFragment extends PreviewPageFragment {
}
