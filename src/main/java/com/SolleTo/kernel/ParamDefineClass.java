/*
 * Shared UI vocabulary and screen metrics. The enums name the panels and the modes each bar can
 * show, and the mutable statics hold screen size, density and the long-screen flag. The statics
 * are filled in at runtime.
 */
package com.SolleTo.kernel;

final public class ParamDefineClass {

	public enum Panel {
		BottomToolbar,
		BottomToolbarHiddenPanel,
		TopToolbar,
		MiddleBar,
		RightBar,
		DrawerView,
        PopupMenu
    }

	public enum BottomToolbarMode {
		BottomCameraMode,
		BottomNextMode,
		BottomCameraOnlyMode,
        BottomPreviewMode,
        BottomStampEditMode,
        BottomRecaptureMode
    }

	public enum TopToolbarMode {
		TopNextMode,
		TopOKMode,
		TopConfrimMode,
		TopRecaptureMode,
		TopFlashlightMode,
		TopOKOnlyMode,
		TopCancelNextMode,
        TopFontEditMode
    }

    public enum MiddleBarMode {
        MiddleBlankMode,
        MiddleTrimMode,
        MiddleMoreMode,
        MiddleFilterMode,
        MiddleRotateMode,
        MiddleNaturalizeMode,
        MiddleLiveMode,
        MiddleLiveCloneMode,
        MiddleMagicWand,
        MiddleMoreDrawMode,
        MoreDraw,
        MiddleEraserMode,
        MiddleMoreTextMode,
        MoreTextFont,
        MoreTextColor,
        Share
    }

	public enum RightBarMode {
		RightEditMode,
		RightCustomiseMode,
		RightBlankMode
    }
	
	public enum RealtimeEditorMode {
		CreateCompositeImage,
        CreateStickerByCapture,
        CreateStickerByAlbum,
        CreateStickerBySearch
    }

    public static final int NULLINT = 321983281;
	public static final int topBarHeightLongScreenInDp = 70;
	public static final int bottomBarHeightInDp = 60;
	public static int screenHeight;
	public static int screenWidth;
	public static boolean isLongScreen = false;
	/**
	 * QEventWithParameters computes its eraser sizes once, from this value, when that class
	 * initializes. density must therefore be set before that class is first used, or every size
	 * falls back to 0.5.
	 */
	public static float density;
	public static final int middleGapThresholdInDp = 100;
}
