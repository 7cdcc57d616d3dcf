/*
 * Attribute arrays and indices from R.styleable, read by the commonlib controls when they obtain
 * styled attributes from XML. Each int[] is passed to obtainStyledAttributes, and each int is an
 * index into the TypedArray that call returns, valid only for the array of the same styleable.
 * Many field names differ from their R names (BUTTON_ATTRS is CommonButton, attrs is
 * BaseAutoCompleteField, IMAGE_ATTRS is CommonButtonImage), so pair an index with its array by the
 * R name on the right, not by the field name.
 */
package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Attribute arrays and indices of the commonlib controls (values/styleables.xml).
 */
public final class StyleableIds {

    /**
     * Button and CommonButton are separate styleables: the Button_ indices apply only to the
     * Button array, and the BUTTON_ indices apply only to BUTTON_ATTRS.
     */
    public static final int[] Button = R.styleable.Button;
    /**
     * These two index the framework attributes android:text and android:textSize as they are
     * declared inside the Button styleable.
     */
    public static final int Button_android_text = R.styleable.Button_android_text;
    public static final int Button_android_textSize = R.styleable.Button_android_textSize;
    public static final int Button_hideIcons = R.styleable.Button_hideIcons;
    public static final int Button_icon_src = R.styleable.Button_icon_src;
    public static final int Button_leftIcon = R.styleable.Button_leftIcon;
    public static final int Button_regularFont = R.styleable.Button_regularFont;
    public static final int[] BUTTON_ATTRS = R.styleable.CommonButton;
    public static final int BUTTON_TEXT = R.styleable.CommonButton_text;
    public static final int BUTTON_TEXT_SIZE = R.styleable.CommonButton_textSize;
    public static final int BUTTON_BOLD = R.styleable.CommonButton_bold;
    /**
     * CommonButtonLight and CommonButtonLightAccent each declare their own text and textSize, so
     * their indices are distinct constants and cannot be swapped with BUTTON_TEXT or with each
     * other.
     */
    public static final int[] CommonButtonLight = R.styleable.CommonButtonLight;
    public static final int CommonButtonLight_text = R.styleable.CommonButtonLight_text;
    public static final int CommonButtonLight_textSize = R.styleable.CommonButtonLight_textSize;
    public static final int[] CommonButtonLightAccent = R.styleable.CommonButtonLightAccent;
    public static final int CommonButtonLightAccent_text = R.styleable.CommonButtonLightAccent_text;
    public static final int CommonButtonLightAccent_textSize = R.styleable.CommonButtonLightAccent_textSize;
    /**
     * IMAGE_ATTRS and the short-named indices from ENABLED to TEXT all belong to
     * CommonButtonImage. Without a prefix, its TEXT_SIZE and TEXT are easy to confuse with
     * MessageBar's textSize or SplitButton's textAttr, which index other arrays.
     */
    public static final int[] IMAGE_ATTRS = R.styleable.CommonButtonImage;
    public static final int ENABLED = R.styleable.CommonButtonImage_enabled;
    public static final int STROKE_WIDTH = R.styleable.CommonButtonImage_strokeWidth;
    public static final int CORNER_RADIUS = R.styleable.CommonButtonImage_cornerRadius;
    public static final int ICON_SPACING = R.styleable.CommonButtonImage_iconSpacing;
    public static final int ICON_SIZE = R.styleable.CommonButtonImage_iconSize;
    public static final int TEXT_SIZE = R.styleable.CommonButtonImage_textSize;
    public static final int H_PADDING = R.styleable.CommonButtonImage_paddingHorizontal;
    public static final int V_PADDING = R.styleable.CommonButtonImage_paddingVertical;
    public static final int COLOR_FORE = R.styleable.CommonButtonImage_colorFore;
    public static final int COLOR_BG = R.styleable.CommonButtonImage_colorBg;
    public static final int ICON = R.styleable.CommonButtonImage_icon;
    public static final int TEXT = R.styleable.CommonButtonImage_text;
    /**
     * mandatory is declared in several styleables (CountryPicker, MaskedNumber,
     * LabeledSpinnerStyleable, CommonText, CommonSpinner, BaseAutoCompleteField), and each has its
     * own index constant tied to its own array.
     */
    public static final int[] CountryPicker = R.styleable.CountryPicker;
    public static final int CountryPicker_mandatory = R.styleable.CountryPicker_mandatory;
    public static final int CountryPicker_spinner_label = R.styleable.CountryPicker_spinner_label;
    public static final int[] MaskedNumber = R.styleable.MaskedNumber;
    public static final int MaskedNumber_enabled = R.styleable.MaskedNumber_enabled;
    public static final int MaskedNumber_field_label = R.styleable.MaskedNumber_field_label;
    public static final int MaskedNumber_mandatory = R.styleable.MaskedNumber_mandatory;
    public static final int[] Password = R.styleable.Password;
    public static final int Password_field_label = R.styleable.Password_field_label;
    public static final int Password_hideMenu = R.styleable.Password_hideMenu;
    /**
     * The array of LabeledSpinnerStyleable; its indices keep the Attr suffix of the attribute
     * names themselves.
     */
    public static final int[] labeledSpinnerStyleable = R.styleable.LabeledSpinnerStyleable;
    public static final int LabeledSpinnerStyleable_hintAttr = R.styleable.LabeledSpinnerStyleable_hintAttr;
    public static final int LabeledSpinnerStyleable_emphasizedAttr = R.styleable.LabeledSpinnerStyleable_emphasizedAttr;
    public static final int LabeledSpinnerStyleable_mandatoryAttr = R.styleable.LabeledSpinnerStyleable_mandatoryAttr;
    public static final int LabeledSpinnerStyleable_enabledAttr = R.styleable.LabeledSpinnerStyleable_enabledAttr;
    public static final int LabeledSpinnerStyleable_underlinedAttr = R.styleable.LabeledSpinnerStyleable_underlinedAttr;
    public static final int LabeledSpinnerStyleable_labelColorAttr = R.styleable.LabeledSpinnerStyleable_labelColorAttr;
    /**
     * Unlike most fields here, the MessageBar indices that follow have bare names with no
     * styleable prefix.
     */
    public static final int[] MessageBar = R.styleable.MessageBar;
    public static final int bgColor = R.styleable.MessageBar_bgColor;
    public static final int fgColor = R.styleable.MessageBar_fgColor;
    public static final int textSize = R.styleable.MessageBar_textSize;
    public static final int maxLines = R.styleable.MessageBar_maxLines;
    /**
     * textAttr and textSizeAttr index splitButtonAttrs only.
     */
    public static final int[] splitButtonAttrs = R.styleable.SplitButton;
    public static final int textAttr = R.styleable.SplitButton_text;
    public static final int textSizeAttr = R.styleable.SplitButton_textSize;
    /**
     * labelTextAttr belongs to CommonText, while labelAttr below belongs to CommonSpinner, so each
     * has to be read from its own array.
     */
    public static final int[] textAttrs = R.styleable.CommonText;
    public static final int labelTextAttr = R.styleable.CommonText_label;
    public static final int mandatoryTextAttr = R.styleable.CommonText_mandatory;
    public static final int inputTypeAttr = R.styleable.CommonText_inputType;
    public static final int disableMenuAttr = R.styleable.CommonText_disableMenu;
    public static final int[] spinnerAttrs = R.styleable.CommonSpinner;
    public static final int labelAttr = R.styleable.CommonSpinner_label;
    public static final int compactAttr = R.styleable.CommonSpinner_compact;
    public static final int mandatoryAttr = R.styleable.CommonSpinner_mandatory;
    public static final int enabledAttr = R.styleable.CommonSpinner_enabled;
    /**
     * The BaseAutoCompleteField array, which completionThreshold, label and mandatory index.
     */
    public static final int[] attrs = R.styleable.BaseAutoCompleteField;
    public static final int completionThreshold = R.styleable.BaseAutoCompleteField_completionThreshold;
    public static final int label = R.styleable.BaseAutoCompleteField_label;
    public static final int mandatory = R.styleable.BaseAutoCompleteField_mandatory;

}
