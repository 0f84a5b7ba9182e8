package com.lenovo.smbedgeserver;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int alpha_appear = 2130968588;

    public static final int alpha_disappear = 2130968589;

    public static final int alpha_in_tip = 2130968590;

    public static final int alpha_out_tip = 2130968591;

    public static final int push_bottom_in = 2130968613;

    public static final int push_bottom_out = 2130968614;

    public static final int push_top_in = 2130968615;

    public static final int push_top_out = 2130968616;

    public static final int slide_in_from_bottom = 2130968617;

    public static final int slide_in_from_top = 2130968618;

    public static final int slide_nav_in_from_left = 2130968619;

    public static final int slide_nav_out_to_right = 2130968620;

    public static final int slide_out_to_bottom = 2130968621;

    public static final int slide_out_to_top = 2130968622;

    public static final int window_bottom_in = 2130968623;

    public static final int window_bottom_out = 2130968624;

    public static final int window_ios_in = 2130968625;

    public static final int window_ios_out = 2130968626;

    public static final int window_left_in = 2130968627;

    public static final int window_left_out = 2130968628;

    public static final int window_right_in = 2130968629;

    public static final int window_right_out = 2130968630;

    public static final int window_scale_in = 2130968631;

    public static final int window_scale_out = 2130968632;

    public static final int window_top_in = 2130968633;

    public static final int window_top_out = 2130968634;
  }

  public static final class attr {
    private attr() {}

    public static final int MaxProgress = 2130771968;

    public static final int banner_aspectRatio = 2130772046;

    public static final int banner_contentBottomMargin = 2130772047;

    public static final int banner_indicatorGravity = 2130772048;

    public static final int banner_isNeedShowIndicatorOnOnlyOnePage = 2130772049;

    public static final int banner_isNumberIndicator = 2130772050;

    public static final int banner_numberIndicatorBackground = 2130772051;

    public static final int banner_numberIndicatorTextColor = 2130772052;

    public static final int banner_numberIndicatorTextSize = 2130772053;

    public static final int banner_pageChangeDuration = 2130772054;

    public static final int banner_placeholderDrawable = 2130772055;

    public static final int banner_pointAutoPlayAble = 2130772056;

    public static final int banner_pointAutoPlayInterval = 2130772057;

    public static final int banner_pointContainerBackground = 2130772058;

    public static final int banner_pointContainerLeftRightPadding = 2130772059;

    public static final int banner_pointDrawable = 2130772060;

    public static final int banner_pointLeftRightMargin = 2130772061;

    public static final int banner_pointTopBottomMargin = 2130772062;

    public static final int banner_tipTextColor = 2130772063;

    public static final int banner_tipTextSize = 2130772064;

    public static final int banner_transitionEffect = 2130772065;

    public static final int baseColor = 2130772072;

    public static final int bordWidth = 2130772084;

    public static final int circle = 2130772156;

    public static final int civ_border_color = 2130772159;

    public static final int civ_border_overlay = 2130772160;

    public static final int civ_border_width = 2130772161;

    public static final int civ_fill_color = 2130772162;

    public static final int clipBorderWidth = 2130772165;

    public static final int clipType = 2130772166;

    public static final int cpv_innerBackgroundColor = 2130772253;

    public static final int cpv_innerPadding = 2130772254;

    public static final int cpv_innerProgressColor = 2130772255;

    public static final int cpv_outerColor = 2130772256;

    public static final int cpv_outerSize = 2130772257;

    public static final int cpv_progressNormalColor = 2130772258;

    public static final int cpv_progressNormalSize = 2130772259;

    public static final int cpv_progressReachColor = 2130772260;

    public static final int cpv_progressReachSize = 2130772261;

    public static final int cpv_progressStartArc = 2130772262;

    public static final int cpv_progressStyle = 2130772263;

    public static final int cpv_progressTextColor = 2130772264;

    public static final int cpv_progressTextOffset = 2130772265;

    public static final int cpv_progressTextPrefix = 2130772266;

    public static final int cpv_progressTextSize = 2130772267;

    public static final int cpv_progressTextSkewX = 2130772268;

    public static final int cpv_progressTextSuffix = 2130772269;

    public static final int cpv_progressTextVisible = 2130772270;

    public static final int cpv_radius = 2130772271;

    public static final int cpv_reachCapRound = 2130772272;

    public static final int drawableBottomTint = 2130772311;

    public static final int drawableBottomTintMode = 2130772312;

    public static final int drawableLeftTint = 2130772315;

    public static final int drawableLeftTintMode = 2130772316;

    public static final int drawableRightTint = 2130772318;

    public static final int drawableRightTintMode = 2130772319;

    public static final int drawableTint = 2130772322;

    public static final int drawableTopTint = 2130772325;

    public static final int drawableTopTintMode = 2130772326;

    public static final int ellipsize_index = 2130772337;

    public static final int ellipsize_text = 2130772338;

    public static final int fp_round_corner = 2130772417;

    public static final int fp_shadowColor = 2130772418;

    public static final int fp_shadowRadius = 2130772419;

    public static final int fp_shadowRoundRadius = 2130772420;

    public static final int fp_shadowShape = 2130772421;

    public static final int fp_shadowSide = 2130772422;

    public static final int mHorizontalPadding = 2130772665;

    public static final int metaButtonBarButtonStyle = 2130772708;

    public static final int metaButtonBarStyle = 2130772709;

    public static final int mlpb_arrow_height = 2130772715;

    public static final int mlpb_arrow_width = 2130772716;

    public static final int mlpb_background_color = 2130772717;

    public static final int mlpb_enable_circle_background = 2130772718;

    public static final int mlpb_inner_radius = 2130772719;

    public static final int mlpb_max = 2130772720;

    public static final int mlpb_progress = 2130772721;

    public static final int mlpb_progress_color = 2130772722;

    public static final int mlpb_progress_stoke_width = 2130772723;

    public static final int mlpb_progress_text_color = 2130772724;

    public static final int mlpb_progress_text_size = 2130772725;

    public static final int mlpb_progress_text_visibility = 2130772726;

    public static final int mlpb_show_arrow = 2130772727;

    public static final int mv_backgroundColor = 2130772773;

    public static final int mv_cornerRadius = 2130772774;

    public static final int mv_isRadiusHalfHeight = 2130772775;

    public static final int mv_isWidthHeightEqual = 2130772776;

    public static final int mv_strokeColor = 2130772777;

    public static final int mv_strokeWidth = 2130772778;

    public static final int orientation = 2130772797;

    public static final int primaryColor = 2130772844;

    public static final int primaryStartAngle = 2130772845;

    public static final int profressStyle = 2130772846;

    public static final int radius = 2130772853;

    public static final int secondaryColor = 2130772889;

    public static final int secondaryStartAngle = 2130772890;

    public static final int stateShow = 2130772944;

    public static final int text = 2130773006;

    public static final int textColor = 2130773030;

    public static final int textShow = 2130773037;

    public static final int textSize = 2130773038;

    public static final int themeColorSecondary = 2130773041;

    public static final int tl_bar_color = 2130773075;

    public static final int tl_bar_stroke_color = 2130773076;

    public static final int tl_bar_stroke_width = 2130773077;

    public static final int tl_divider_color = 2130773078;

    public static final int tl_divider_padding = 2130773079;

    public static final int tl_divider_width = 2130773080;

    public static final int tl_iconGravity = 2130773081;

    public static final int tl_iconHeight = 2130773082;

    public static final int tl_iconMargin = 2130773083;

    public static final int tl_iconVisible = 2130773084;

    public static final int tl_iconWidth = 2130773085;

    public static final int tl_indicator_anim_duration = 2130773086;

    public static final int tl_indicator_anim_enable = 2130773087;

    public static final int tl_indicator_bounce_enable = 2130773088;

    public static final int tl_indicator_color = 2130773089;

    public static final int tl_indicator_corner_radius = 2130773090;

    public static final int tl_indicator_gravity = 2130773091;

    public static final int tl_indicator_height = 2130773092;

    public static final int tl_indicator_margin_bottom = 2130773093;

    public static final int tl_indicator_margin_left = 2130773094;

    public static final int tl_indicator_margin_right = 2130773095;

    public static final int tl_indicator_margin_top = 2130773096;

    public static final int tl_indicator_style = 2130773097;

    public static final int tl_indicator_width = 2130773098;

    public static final int tl_indicator_width_equal_title = 2130773099;

    public static final int tl_tab_padding = 2130773100;

    public static final int tl_tab_space_equal = 2130773101;

    public static final int tl_tab_width = 2130773102;

    public static final int tl_textAllCaps = 2130773103;

    public static final int tl_textBold = 2130773104;

    public static final int tl_textSelectColor = 2130773105;

    public static final int tl_textUnselectColor = 2130773106;

    public static final int tl_textsize = 2130773107;

    public static final int tl_underline_color = 2130773108;

    public static final int tl_underline_gravity = 2130773109;

    public static final int tl_underline_height = 2130773110;
  }

  public static final class color {
    private color() {}

    public static final int black = 2131099681;

    public static final int black10 = 2131099682;

    public static final int black15 = 2131099683;

    public static final int black20 = 2131099684;

    public static final int black25 = 2131099685;

    public static final int black30 = 2131099686;

    public static final int black35 = 2131099687;

    public static final int black40 = 2131099688;

    public static final int black45 = 2131099689;

    public static final int black5 = 2131099690;

    public static final int black50 = 2131099691;

    public static final int black55 = 2131099692;

    public static final int black6 = 2131099693;

    public static final int black60 = 2131099694;

    public static final int black65 = 2131099695;

    public static final int black70 = 2131099696;

    public static final int black75 = 2131099697;

    public static final int black80 = 2131099698;

    public static final int black85 = 2131099699;

    public static final int black90 = 2131099700;

    public static final int black95 = 2131099701;

    public static final int blue = 2131099702;

    public static final int color_16_EBB973 = 2131099716;

    public static final int color_20_D8D8D8 = 2131099717;

    public static final int color_271C0C = 2131099718;

    public static final int color_30_CECAC7 = 2131099719;

    public static final int color_30_EBB973 = 2131099720;

    public static final int color_333333 = 2131099721;

    public static final int color_393939 = 2131099722;

    public static final int color_40_271C0C = 2131099723;

    public static final int color_4B4B4B = 2131099724;

    public static final int color_50_010101 = 2131099725;

    public static final int color_50_271C0C = 2131099726;

    public static final int color_60_271C0C = 2131099727;

    public static final int color_AAAAAA = 2131099728;

    public static final int color_ADADAD = 2131099729;

    public static final int color_CBCBCB = 2131099730;

    public static final int color_CECAC7 = 2131099731;

    public static final int color_D0D0D0 = 2131099732;

    public static final int color_D1D1D1 = 2131099733;

    public static final int color_DBBA92 = 2131099734;

    public static final int color_E5E5E5 = 2131099735;

    public static final int color_EBB973 = 2131099736;

    public static final int color_F2F2F2 = 2131099737;

    public static final int color_F5F7F8 = 2131099738;

    public static final int color_F7F6F4 = 2131099739;

    public static final int color_F7F7F7 = 2131099740;

    public static final int color_FD481F = 2131099741;

    public static final int color_primary_30 = 2131099742;

    public static final int color_upload_path = 2131099743;

    public static final int gold = 2131099834;

    public static final int gray = 2131099835;

    public static final int green = 2131099836;

    public static final int home_nav_no_select = 2131099839;

    public static final int home_shadow = 2131099840;

    public static final int line_nav_bar = 2131099841;

    public static final int orange = 2131099930;

    public static final int pink = 2131099931;

    public static final int possible_result_points = 2131099932;

    public static final int purple = 2131099941;

    public static final int red = 2131099943;

    public static final int result_view = 2131099944;

    public static final int selector_button_text_black = 2131099951;

    public static final int selector_button_text_white = 2131099952;

    public static final int selector_orange_to_white = 2131099953;

    public static final int selector_white_to_gray = 2131099954;

    public static final int text_fff_5 = 2131099963;

    public static final int transparent = 2131099966;

    public static final int white = 2131099972;

    public static final int white10 = 2131099973;

    public static final int white15 = 2131099974;

    public static final int white20 = 2131099975;

    public static final int white25 = 2131099976;

    public static final int white30 = 2131099977;

    public static final int white35 = 2131099978;

    public static final int white40 = 2131099979;

    public static final int white45 = 2131099980;

    public static final int white5 = 2131099981;

    public static final int white50 = 2131099982;

    public static final int white55 = 2131099983;

    public static final int white6 = 2131099984;

    public static final int white60 = 2131099985;

    public static final int white65 = 2131099986;

    public static final int white70 = 2131099987;

    public static final int white75 = 2131099988;

    public static final int white80 = 2131099989;

    public static final int white85 = 2131099990;

    public static final int white90 = 2131099991;

    public static final int white95 = 2131099992;

    public static final int yellow = 2131099993;
  }

  public static final class dimen {
    private dimen() {}

    public static final int dp_1 = 2131165374;

    public static final int dp_10 = 2131165375;

    public static final int dp_100 = 2131165376;

    public static final int dp_101 = 2131165377;

    public static final int dp_102 = 2131165378;

    public static final int dp_103 = 2131165379;

    public static final int dp_104 = 2131165380;

    public static final int dp_105 = 2131165381;

    public static final int dp_106 = 2131165382;

    public static final int dp_107 = 2131165383;

    public static final int dp_108 = 2131165384;

    public static final int dp_109 = 2131165385;

    public static final int dp_11 = 2131165386;

    public static final int dp_110 = 2131165387;

    public static final int dp_111 = 2131165388;

    public static final int dp_112 = 2131165389;

    public static final int dp_113 = 2131165390;

    public static final int dp_114 = 2131165391;

    public static final int dp_115 = 2131165392;

    public static final int dp_116 = 2131165393;

    public static final int dp_117 = 2131165394;

    public static final int dp_118 = 2131165395;

    public static final int dp_119 = 2131165396;

    public static final int dp_12 = 2131165397;

    public static final int dp_120 = 2131165398;

    public static final int dp_121 = 2131165399;

    public static final int dp_122 = 2131165400;

    public static final int dp_123 = 2131165401;

    public static final int dp_124 = 2131165402;

    public static final int dp_125 = 2131165403;

    public static final int dp_126 = 2131165404;

    public static final int dp_127 = 2131165405;

    public static final int dp_128 = 2131165406;

    public static final int dp_129 = 2131165407;

    public static final int dp_13 = 2131165408;

    public static final int dp_130 = 2131165409;

    public static final int dp_131 = 2131165410;

    public static final int dp_132 = 2131165411;

    public static final int dp_133 = 2131165412;

    public static final int dp_134 = 2131165413;

    public static final int dp_135 = 2131165414;

    public static final int dp_136 = 2131165415;

    public static final int dp_137 = 2131165416;

    public static final int dp_138 = 2131165417;

    public static final int dp_139 = 2131165418;

    public static final int dp_14 = 2131165419;

    public static final int dp_140 = 2131165420;

    public static final int dp_141 = 2131165421;

    public static final int dp_142 = 2131165422;

    public static final int dp_143 = 2131165423;

    public static final int dp_144 = 2131165424;

    public static final int dp_145 = 2131165425;

    public static final int dp_146 = 2131165426;

    public static final int dp_147 = 2131165427;

    public static final int dp_148 = 2131165428;

    public static final int dp_149 = 2131165429;

    public static final int dp_15 = 2131165430;

    public static final int dp_150 = 2131165431;

    public static final int dp_151 = 2131165432;

    public static final int dp_152 = 2131165433;

    public static final int dp_153 = 2131165434;

    public static final int dp_154 = 2131165435;

    public static final int dp_155 = 2131165436;

    public static final int dp_156 = 2131165437;

    public static final int dp_157 = 2131165438;

    public static final int dp_158 = 2131165439;

    public static final int dp_159 = 2131165440;

    public static final int dp_16 = 2131165441;

    public static final int dp_160 = 2131165442;

    public static final int dp_161 = 2131165443;

    public static final int dp_162 = 2131165444;

    public static final int dp_163 = 2131165445;

    public static final int dp_164 = 2131165446;

    public static final int dp_165 = 2131165447;

    public static final int dp_166 = 2131165448;

    public static final int dp_167 = 2131165449;

    public static final int dp_168 = 2131165450;

    public static final int dp_169 = 2131165451;

    public static final int dp_17 = 2131165452;

    public static final int dp_170 = 2131165453;

    public static final int dp_171 = 2131165454;

    public static final int dp_172 = 2131165455;

    public static final int dp_173 = 2131165456;

    public static final int dp_174 = 2131165457;

    public static final int dp_175 = 2131165458;

    public static final int dp_176 = 2131165459;

    public static final int dp_177 = 2131165460;

    public static final int dp_178 = 2131165461;

    public static final int dp_179 = 2131165462;

    public static final int dp_18 = 2131165463;

    public static final int dp_180 = 2131165464;

    public static final int dp_181 = 2131165465;

    public static final int dp_182 = 2131165466;

    public static final int dp_183 = 2131165467;

    public static final int dp_184 = 2131165468;

    public static final int dp_185 = 2131165469;

    public static final int dp_186 = 2131165470;

    public static final int dp_187 = 2131165471;

    public static final int dp_188 = 2131165472;

    public static final int dp_189 = 2131165473;

    public static final int dp_19 = 2131165474;

    public static final int dp_190 = 2131165475;

    public static final int dp_191 = 2131165476;

    public static final int dp_192 = 2131165477;

    public static final int dp_193 = 2131165478;

    public static final int dp_194 = 2131165479;

    public static final int dp_195 = 2131165480;

    public static final int dp_196 = 2131165481;

    public static final int dp_197 = 2131165482;

    public static final int dp_198 = 2131165483;

    public static final int dp_199 = 2131165484;

    public static final int dp_1_5 = 2131165485;

    public static final int dp_2 = 2131165486;

    public static final int dp_20 = 2131165487;

    public static final int dp_200 = 2131165488;

    public static final int dp_201 = 2131165489;

    public static final int dp_202 = 2131165490;

    public static final int dp_203 = 2131165491;

    public static final int dp_204 = 2131165492;

    public static final int dp_205 = 2131165493;

    public static final int dp_206 = 2131165494;

    public static final int dp_207 = 2131165495;

    public static final int dp_208 = 2131165496;

    public static final int dp_209 = 2131165497;

    public static final int dp_21 = 2131165498;

    public static final int dp_210 = 2131165499;

    public static final int dp_211 = 2131165500;

    public static final int dp_212 = 2131165501;

    public static final int dp_213 = 2131165502;

    public static final int dp_214 = 2131165503;

    public static final int dp_215 = 2131165504;

    public static final int dp_216 = 2131165505;

    public static final int dp_217 = 2131165506;

    public static final int dp_218 = 2131165507;

    public static final int dp_219 = 2131165508;

    public static final int dp_22 = 2131165509;

    public static final int dp_220 = 2131165510;

    public static final int dp_221 = 2131165511;

    public static final int dp_222 = 2131165512;

    public static final int dp_223 = 2131165513;

    public static final int dp_224 = 2131165514;

    public static final int dp_225 = 2131165515;

    public static final int dp_226 = 2131165516;

    public static final int dp_227 = 2131165517;

    public static final int dp_228 = 2131165518;

    public static final int dp_229 = 2131165519;

    public static final int dp_23 = 2131165520;

    public static final int dp_230 = 2131165521;

    public static final int dp_231 = 2131165522;

    public static final int dp_232 = 2131165523;

    public static final int dp_233 = 2131165524;

    public static final int dp_234 = 2131165525;

    public static final int dp_235 = 2131165526;

    public static final int dp_236 = 2131165527;

    public static final int dp_237 = 2131165528;

    public static final int dp_238 = 2131165529;

    public static final int dp_239 = 2131165530;

    public static final int dp_24 = 2131165531;

    public static final int dp_240 = 2131165532;

    public static final int dp_241 = 2131165533;

    public static final int dp_242 = 2131165534;

    public static final int dp_243 = 2131165535;

    public static final int dp_244 = 2131165536;

    public static final int dp_245 = 2131165537;

    public static final int dp_246 = 2131165538;

    public static final int dp_247 = 2131165539;

    public static final int dp_248 = 2131165540;

    public static final int dp_249 = 2131165541;

    public static final int dp_25 = 2131165542;

    public static final int dp_250 = 2131165543;

    public static final int dp_251 = 2131165544;

    public static final int dp_252 = 2131165545;

    public static final int dp_253 = 2131165546;

    public static final int dp_254 = 2131165547;

    public static final int dp_255 = 2131165548;

    public static final int dp_256 = 2131165549;

    public static final int dp_257 = 2131165550;

    public static final int dp_258 = 2131165551;

    public static final int dp_259 = 2131165552;

    public static final int dp_26 = 2131165553;

    public static final int dp_260 = 2131165554;

    public static final int dp_261 = 2131165555;

    public static final int dp_262 = 2131165556;

    public static final int dp_263 = 2131165557;

    public static final int dp_264 = 2131165558;

    public static final int dp_265 = 2131165559;

    public static final int dp_266 = 2131165560;

    public static final int dp_267 = 2131165561;

    public static final int dp_268 = 2131165562;

    public static final int dp_269 = 2131165563;

    public static final int dp_27 = 2131165564;

    public static final int dp_270 = 2131165565;

    public static final int dp_271 = 2131165566;

    public static final int dp_272 = 2131165567;

    public static final int dp_273 = 2131165568;

    public static final int dp_274 = 2131165569;

    public static final int dp_275 = 2131165570;

    public static final int dp_276 = 2131165571;

    public static final int dp_277 = 2131165572;

    public static final int dp_278 = 2131165573;

    public static final int dp_279 = 2131165574;

    public static final int dp_28 = 2131165575;

    public static final int dp_280 = 2131165576;

    public static final int dp_281 = 2131165577;

    public static final int dp_282 = 2131165578;

    public static final int dp_283 = 2131165579;

    public static final int dp_284 = 2131165580;

    public static final int dp_285 = 2131165581;

    public static final int dp_286 = 2131165582;

    public static final int dp_287 = 2131165583;

    public static final int dp_288 = 2131165584;

    public static final int dp_289 = 2131165585;

    public static final int dp_29 = 2131165586;

    public static final int dp_290 = 2131165587;

    public static final int dp_291 = 2131165588;

    public static final int dp_292 = 2131165589;

    public static final int dp_293 = 2131165590;

    public static final int dp_294 = 2131165591;

    public static final int dp_295 = 2131165592;

    public static final int dp_296 = 2131165593;

    public static final int dp_297 = 2131165594;

    public static final int dp_298 = 2131165595;

    public static final int dp_299 = 2131165596;

    public static final int dp_2_5 = 2131165597;

    public static final int dp_3 = 2131165598;

    public static final int dp_30 = 2131165599;

    public static final int dp_300 = 2131165600;

    public static final int dp_301 = 2131165601;

    public static final int dp_302 = 2131165602;

    public static final int dp_303 = 2131165603;

    public static final int dp_304 = 2131165604;

    public static final int dp_305 = 2131165605;

    public static final int dp_306 = 2131165606;

    public static final int dp_307 = 2131165607;

    public static final int dp_308 = 2131165608;

    public static final int dp_309 = 2131165609;

    public static final int dp_31 = 2131165610;

    public static final int dp_310 = 2131165611;

    public static final int dp_311 = 2131165612;

    public static final int dp_312 = 2131165613;

    public static final int dp_313 = 2131165614;

    public static final int dp_314 = 2131165615;

    public static final int dp_315 = 2131165616;

    public static final int dp_316 = 2131165617;

    public static final int dp_317 = 2131165618;

    public static final int dp_318 = 2131165619;

    public static final int dp_319 = 2131165620;

    public static final int dp_32 = 2131165621;

    public static final int dp_320 = 2131165622;

    public static final int dp_321 = 2131165623;

    public static final int dp_322 = 2131165624;

    public static final int dp_323 = 2131165625;

    public static final int dp_324 = 2131165626;

    public static final int dp_325 = 2131165627;

    public static final int dp_326 = 2131165628;

    public static final int dp_327 = 2131165629;

    public static final int dp_328 = 2131165630;

    public static final int dp_329 = 2131165631;

    public static final int dp_33 = 2131165632;

    public static final int dp_330 = 2131165633;

    public static final int dp_331 = 2131165634;

    public static final int dp_332 = 2131165635;

    public static final int dp_333 = 2131165636;

    public static final int dp_334 = 2131165637;

    public static final int dp_335 = 2131165638;

    public static final int dp_336 = 2131165639;

    public static final int dp_337 = 2131165640;

    public static final int dp_338 = 2131165641;

    public static final int dp_339 = 2131165642;

    public static final int dp_34 = 2131165643;

    public static final int dp_340 = 2131165644;

    public static final int dp_341 = 2131165645;

    public static final int dp_342 = 2131165646;

    public static final int dp_343 = 2131165647;

    public static final int dp_344 = 2131165648;

    public static final int dp_345 = 2131165649;

    public static final int dp_346 = 2131165650;

    public static final int dp_347 = 2131165651;

    public static final int dp_348 = 2131165652;

    public static final int dp_349 = 2131165653;

    public static final int dp_35 = 2131165654;

    public static final int dp_350 = 2131165655;

    public static final int dp_351 = 2131165656;

    public static final int dp_352 = 2131165657;

    public static final int dp_353 = 2131165658;

    public static final int dp_354 = 2131165659;

    public static final int dp_355 = 2131165660;

    public static final int dp_356 = 2131165661;

    public static final int dp_357 = 2131165662;

    public static final int dp_358 = 2131165663;

    public static final int dp_359 = 2131165664;

    public static final int dp_36 = 2131165665;

    public static final int dp_360 = 2131165666;

    public static final int dp_361 = 2131165667;

    public static final int dp_362 = 2131165668;

    public static final int dp_363 = 2131165669;

    public static final int dp_364 = 2131165670;

    public static final int dp_365 = 2131165671;

    public static final int dp_366 = 2131165672;

    public static final int dp_367 = 2131165673;

    public static final int dp_368 = 2131165674;

    public static final int dp_369 = 2131165675;

    public static final int dp_37 = 2131165676;

    public static final int dp_370 = 2131165677;

    public static final int dp_371 = 2131165678;

    public static final int dp_372 = 2131165679;

    public static final int dp_373 = 2131165680;

    public static final int dp_374 = 2131165681;

    public static final int dp_375 = 2131165682;

    public static final int dp_376 = 2131165683;

    public static final int dp_377 = 2131165684;

    public static final int dp_378 = 2131165685;

    public static final int dp_379 = 2131165686;

    public static final int dp_38 = 2131165687;

    public static final int dp_380 = 2131165688;

    public static final int dp_381 = 2131165689;

    public static final int dp_382 = 2131165690;

    public static final int dp_383 = 2131165691;

    public static final int dp_384 = 2131165692;

    public static final int dp_385 = 2131165693;

    public static final int dp_386 = 2131165694;

    public static final int dp_387 = 2131165695;

    public static final int dp_388 = 2131165696;

    public static final int dp_389 = 2131165697;

    public static final int dp_39 = 2131165698;

    public static final int dp_390 = 2131165699;

    public static final int dp_391 = 2131165700;

    public static final int dp_392 = 2131165701;

    public static final int dp_393 = 2131165702;

    public static final int dp_394 = 2131165703;

    public static final int dp_395 = 2131165704;

    public static final int dp_396 = 2131165705;

    public static final int dp_397 = 2131165706;

    public static final int dp_398 = 2131165707;

    public static final int dp_399 = 2131165708;

    public static final int dp_4 = 2131165709;

    public static final int dp_40 = 2131165710;

    public static final int dp_400 = 2131165711;

    public static final int dp_401 = 2131165712;

    public static final int dp_402 = 2131165713;

    public static final int dp_403 = 2131165714;

    public static final int dp_404 = 2131165715;

    public static final int dp_405 = 2131165716;

    public static final int dp_406 = 2131165717;

    public static final int dp_407 = 2131165718;

    public static final int dp_408 = 2131165719;

    public static final int dp_409 = 2131165720;

    public static final int dp_41 = 2131165721;

    public static final int dp_410 = 2131165722;

    public static final int dp_411 = 2131165723;

    public static final int dp_412 = 2131165724;

    public static final int dp_413 = 2131165725;

    public static final int dp_414 = 2131165726;

    public static final int dp_415 = 2131165727;

    public static final int dp_416 = 2131165728;

    public static final int dp_417 = 2131165729;

    public static final int dp_418 = 2131165730;

    public static final int dp_419 = 2131165731;

    public static final int dp_42 = 2131165732;

    public static final int dp_420 = 2131165733;

    public static final int dp_421 = 2131165734;

    public static final int dp_422 = 2131165735;

    public static final int dp_423 = 2131165736;

    public static final int dp_424 = 2131165737;

    public static final int dp_425 = 2131165738;

    public static final int dp_426 = 2131165739;

    public static final int dp_427 = 2131165740;

    public static final int dp_428 = 2131165741;

    public static final int dp_429 = 2131165742;

    public static final int dp_43 = 2131165743;

    public static final int dp_430 = 2131165744;

    public static final int dp_431 = 2131165745;

    public static final int dp_432 = 2131165746;

    public static final int dp_433 = 2131165747;

    public static final int dp_434 = 2131165748;

    public static final int dp_435 = 2131165749;

    public static final int dp_436 = 2131165750;

    public static final int dp_437 = 2131165751;

    public static final int dp_438 = 2131165752;

    public static final int dp_439 = 2131165753;

    public static final int dp_44 = 2131165754;

    public static final int dp_440 = 2131165755;

    public static final int dp_441 = 2131165756;

    public static final int dp_442 = 2131165757;

    public static final int dp_443 = 2131165758;

    public static final int dp_444 = 2131165759;

    public static final int dp_445 = 2131165760;

    public static final int dp_446 = 2131165761;

    public static final int dp_447 = 2131165762;

    public static final int dp_448 = 2131165763;

    public static final int dp_449 = 2131165764;

    public static final int dp_45 = 2131165765;

    public static final int dp_450 = 2131165766;

    public static final int dp_451 = 2131165767;

    public static final int dp_452 = 2131165768;

    public static final int dp_453 = 2131165769;

    public static final int dp_454 = 2131165770;

    public static final int dp_455 = 2131165771;

    public static final int dp_456 = 2131165772;

    public static final int dp_457 = 2131165773;

    public static final int dp_458 = 2131165774;

    public static final int dp_459 = 2131165775;

    public static final int dp_46 = 2131165776;

    public static final int dp_460 = 2131165777;

    public static final int dp_461 = 2131165778;

    public static final int dp_462 = 2131165779;

    public static final int dp_463 = 2131165780;

    public static final int dp_464 = 2131165781;

    public static final int dp_465 = 2131165782;

    public static final int dp_466 = 2131165783;

    public static final int dp_467 = 2131165784;

    public static final int dp_468 = 2131165785;

    public static final int dp_469 = 2131165786;

    public static final int dp_47 = 2131165787;

    public static final int dp_470 = 2131165788;

    public static final int dp_471 = 2131165789;

    public static final int dp_472 = 2131165790;

    public static final int dp_473 = 2131165791;

    public static final int dp_474 = 2131165792;

    public static final int dp_475 = 2131165793;

    public static final int dp_476 = 2131165794;

    public static final int dp_477 = 2131165795;

    public static final int dp_478 = 2131165796;

    public static final int dp_479 = 2131165797;

    public static final int dp_48 = 2131165798;

    public static final int dp_480 = 2131165799;

    public static final int dp_481 = 2131165800;

    public static final int dp_482 = 2131165801;

    public static final int dp_483 = 2131165802;

    public static final int dp_484 = 2131165803;

    public static final int dp_485 = 2131165804;

    public static final int dp_486 = 2131165805;

    public static final int dp_487 = 2131165806;

    public static final int dp_488 = 2131165807;

    public static final int dp_489 = 2131165808;

    public static final int dp_49 = 2131165809;

    public static final int dp_490 = 2131165810;

    public static final int dp_491 = 2131165811;

    public static final int dp_492 = 2131165812;

    public static final int dp_493 = 2131165813;

    public static final int dp_494 = 2131165814;

    public static final int dp_495 = 2131165815;

    public static final int dp_496 = 2131165816;

    public static final int dp_497 = 2131165817;

    public static final int dp_498 = 2131165818;

    public static final int dp_499 = 2131165819;

    public static final int dp_5 = 2131165820;

    public static final int dp_50 = 2131165821;

    public static final int dp_500 = 2131165822;

    public static final int dp_501 = 2131165823;

    public static final int dp_502 = 2131165824;

    public static final int dp_503 = 2131165825;

    public static final int dp_504 = 2131165826;

    public static final int dp_505 = 2131165827;

    public static final int dp_506 = 2131165828;

    public static final int dp_507 = 2131165829;

    public static final int dp_508 = 2131165830;

    public static final int dp_509 = 2131165831;

    public static final int dp_51 = 2131165832;

    public static final int dp_510 = 2131165833;

    public static final int dp_511 = 2131165834;

    public static final int dp_512 = 2131165835;

    public static final int dp_513 = 2131165836;

    public static final int dp_514 = 2131165837;

    public static final int dp_515 = 2131165838;

    public static final int dp_516 = 2131165839;

    public static final int dp_517 = 2131165840;

    public static final int dp_518 = 2131165841;

    public static final int dp_519 = 2131165842;

    public static final int dp_52 = 2131165843;

    public static final int dp_520 = 2131165844;

    public static final int dp_521 = 2131165845;

    public static final int dp_522 = 2131165846;

    public static final int dp_523 = 2131165847;

    public static final int dp_524 = 2131165848;

    public static final int dp_525 = 2131165849;

    public static final int dp_526 = 2131165850;

    public static final int dp_527 = 2131165851;

    public static final int dp_528 = 2131165852;

    public static final int dp_529 = 2131165853;

    public static final int dp_53 = 2131165854;

    public static final int dp_530 = 2131165855;

    public static final int dp_531 = 2131165856;

    public static final int dp_532 = 2131165857;

    public static final int dp_533 = 2131165858;

    public static final int dp_534 = 2131165859;

    public static final int dp_535 = 2131165860;

    public static final int dp_536 = 2131165861;

    public static final int dp_537 = 2131165862;

    public static final int dp_538 = 2131165863;

    public static final int dp_539 = 2131165864;

    public static final int dp_54 = 2131165865;

    public static final int dp_540 = 2131165866;

    public static final int dp_541 = 2131165867;

    public static final int dp_542 = 2131165868;

    public static final int dp_543 = 2131165869;

    public static final int dp_544 = 2131165870;

    public static final int dp_545 = 2131165871;

    public static final int dp_546 = 2131165872;

    public static final int dp_547 = 2131165873;

    public static final int dp_548 = 2131165874;

    public static final int dp_549 = 2131165875;

    public static final int dp_55 = 2131165876;

    public static final int dp_550 = 2131165877;

    public static final int dp_551 = 2131165878;

    public static final int dp_552 = 2131165879;

    public static final int dp_553 = 2131165880;

    public static final int dp_554 = 2131165881;

    public static final int dp_555 = 2131165882;

    public static final int dp_556 = 2131165883;

    public static final int dp_557 = 2131165884;

    public static final int dp_558 = 2131165885;

    public static final int dp_559 = 2131165886;

    public static final int dp_56 = 2131165887;

    public static final int dp_560 = 2131165888;

    public static final int dp_561 = 2131165889;

    public static final int dp_562 = 2131165890;

    public static final int dp_563 = 2131165891;

    public static final int dp_564 = 2131165892;

    public static final int dp_565 = 2131165893;

    public static final int dp_566 = 2131165894;

    public static final int dp_567 = 2131165895;

    public static final int dp_568 = 2131165896;

    public static final int dp_569 = 2131165897;

    public static final int dp_57 = 2131165898;

    public static final int dp_570 = 2131165899;

    public static final int dp_571 = 2131165900;

    public static final int dp_572 = 2131165901;

    public static final int dp_573 = 2131165902;

    public static final int dp_574 = 2131165903;

    public static final int dp_575 = 2131165904;

    public static final int dp_576 = 2131165905;

    public static final int dp_577 = 2131165906;

    public static final int dp_578 = 2131165907;

    public static final int dp_579 = 2131165908;

    public static final int dp_58 = 2131165909;

    public static final int dp_580 = 2131165910;

    public static final int dp_581 = 2131165911;

    public static final int dp_582 = 2131165912;

    public static final int dp_583 = 2131165913;

    public static final int dp_584 = 2131165914;

    public static final int dp_585 = 2131165915;

    public static final int dp_586 = 2131165916;

    public static final int dp_587 = 2131165917;

    public static final int dp_588 = 2131165918;

    public static final int dp_589 = 2131165919;

    public static final int dp_59 = 2131165920;

    public static final int dp_590 = 2131165921;

    public static final int dp_591 = 2131165922;

    public static final int dp_592 = 2131165923;

    public static final int dp_593 = 2131165924;

    public static final int dp_594 = 2131165925;

    public static final int dp_595 = 2131165926;

    public static final int dp_596 = 2131165927;

    public static final int dp_597 = 2131165928;

    public static final int dp_598 = 2131165929;

    public static final int dp_599 = 2131165930;

    public static final int dp_6 = 2131165931;

    public static final int dp_60 = 2131165932;

    public static final int dp_600 = 2131165933;

    public static final int dp_601 = 2131165934;

    public static final int dp_602 = 2131165935;

    public static final int dp_603 = 2131165936;

    public static final int dp_604 = 2131165937;

    public static final int dp_605 = 2131165938;

    public static final int dp_606 = 2131165939;

    public static final int dp_607 = 2131165940;

    public static final int dp_608 = 2131165941;

    public static final int dp_609 = 2131165942;

    public static final int dp_61 = 2131165943;

    public static final int dp_610 = 2131165944;

    public static final int dp_611 = 2131165945;

    public static final int dp_612 = 2131165946;

    public static final int dp_613 = 2131165947;

    public static final int dp_614 = 2131165948;

    public static final int dp_615 = 2131165949;

    public static final int dp_616 = 2131165950;

    public static final int dp_617 = 2131165951;

    public static final int dp_618 = 2131165952;

    public static final int dp_619 = 2131165953;

    public static final int dp_62 = 2131165954;

    public static final int dp_620 = 2131165955;

    public static final int dp_621 = 2131165956;

    public static final int dp_622 = 2131165957;

    public static final int dp_623 = 2131165958;

    public static final int dp_624 = 2131165959;

    public static final int dp_625 = 2131165960;

    public static final int dp_626 = 2131165961;

    public static final int dp_627 = 2131165962;

    public static final int dp_628 = 2131165963;

    public static final int dp_629 = 2131165964;

    public static final int dp_63 = 2131165965;

    public static final int dp_630 = 2131165966;

    public static final int dp_631 = 2131165967;

    public static final int dp_632 = 2131165968;

    public static final int dp_633 = 2131165969;

    public static final int dp_634 = 2131165970;

    public static final int dp_635 = 2131165971;

    public static final int dp_636 = 2131165972;

    public static final int dp_637 = 2131165973;

    public static final int dp_638 = 2131165974;

    public static final int dp_639 = 2131165975;

    public static final int dp_64 = 2131165976;

    public static final int dp_640 = 2131165977;

    public static final int dp_641 = 2131165978;

    public static final int dp_642 = 2131165979;

    public static final int dp_643 = 2131165980;

    public static final int dp_644 = 2131165981;

    public static final int dp_645 = 2131165982;

    public static final int dp_646 = 2131165983;

    public static final int dp_647 = 2131165984;

    public static final int dp_648 = 2131165985;

    public static final int dp_649 = 2131165986;

    public static final int dp_65 = 2131165987;

    public static final int dp_650 = 2131165988;

    public static final int dp_651 = 2131165989;

    public static final int dp_652 = 2131165990;

    public static final int dp_653 = 2131165991;

    public static final int dp_654 = 2131165992;

    public static final int dp_655 = 2131165993;

    public static final int dp_656 = 2131165994;

    public static final int dp_657 = 2131165995;

    public static final int dp_658 = 2131165996;

    public static final int dp_659 = 2131165997;

    public static final int dp_66 = 2131165998;

    public static final int dp_660 = 2131165999;

    public static final int dp_661 = 2131166000;

    public static final int dp_662 = 2131166001;

    public static final int dp_663 = 2131166002;

    public static final int dp_664 = 2131166003;

    public static final int dp_665 = 2131166004;

    public static final int dp_666 = 2131166005;

    public static final int dp_667 = 2131166006;

    public static final int dp_668 = 2131166007;

    public static final int dp_669 = 2131166008;

    public static final int dp_67 = 2131166009;

    public static final int dp_670 = 2131166010;

    public static final int dp_671 = 2131166011;

    public static final int dp_672 = 2131166012;

    public static final int dp_673 = 2131166013;

    public static final int dp_674 = 2131166014;

    public static final int dp_675 = 2131166015;

    public static final int dp_676 = 2131166016;

    public static final int dp_677 = 2131166017;

    public static final int dp_678 = 2131166018;

    public static final int dp_679 = 2131166019;

    public static final int dp_68 = 2131166020;

    public static final int dp_680 = 2131166021;

    public static final int dp_681 = 2131166022;

    public static final int dp_682 = 2131166023;

    public static final int dp_683 = 2131166024;

    public static final int dp_684 = 2131166025;

    public static final int dp_685 = 2131166026;

    public static final int dp_686 = 2131166027;

    public static final int dp_687 = 2131166028;

    public static final int dp_688 = 2131166029;

    public static final int dp_689 = 2131166030;

    public static final int dp_69 = 2131166031;

    public static final int dp_690 = 2131166032;

    public static final int dp_691 = 2131166033;

    public static final int dp_692 = 2131166034;

    public static final int dp_693 = 2131166035;

    public static final int dp_694 = 2131166036;

    public static final int dp_695 = 2131166037;

    public static final int dp_696 = 2131166038;

    public static final int dp_697 = 2131166039;

    public static final int dp_698 = 2131166040;

    public static final int dp_699 = 2131166041;

    public static final int dp_7 = 2131166042;

    public static final int dp_70 = 2131166043;

    public static final int dp_700 = 2131166044;

    public static final int dp_701 = 2131166045;

    public static final int dp_702 = 2131166046;

    public static final int dp_703 = 2131166047;

    public static final int dp_704 = 2131166048;

    public static final int dp_705 = 2131166049;

    public static final int dp_706 = 2131166050;

    public static final int dp_707 = 2131166051;

    public static final int dp_708 = 2131166052;

    public static final int dp_709 = 2131166053;

    public static final int dp_71 = 2131166054;

    public static final int dp_710 = 2131166055;

    public static final int dp_711 = 2131166056;

    public static final int dp_712 = 2131166057;

    public static final int dp_713 = 2131166058;

    public static final int dp_714 = 2131166059;

    public static final int dp_715 = 2131166060;

    public static final int dp_716 = 2131166061;

    public static final int dp_717 = 2131166062;

    public static final int dp_718 = 2131166063;

    public static final int dp_719 = 2131166064;

    public static final int dp_72 = 2131166065;

    public static final int dp_720 = 2131166066;

    public static final int dp_721 = 2131166067;

    public static final int dp_722 = 2131166068;

    public static final int dp_723 = 2131166069;

    public static final int dp_724 = 2131166070;

    public static final int dp_725 = 2131166071;

    public static final int dp_726 = 2131166072;

    public static final int dp_727 = 2131166073;

    public static final int dp_728 = 2131166074;

    public static final int dp_729 = 2131166075;

    public static final int dp_73 = 2131166076;

    public static final int dp_730 = 2131166077;

    public static final int dp_731 = 2131166078;

    public static final int dp_732 = 2131166079;

    public static final int dp_733 = 2131166080;

    public static final int dp_734 = 2131166081;

    public static final int dp_735 = 2131166082;

    public static final int dp_736 = 2131166083;

    public static final int dp_737 = 2131166084;

    public static final int dp_738 = 2131166085;

    public static final int dp_739 = 2131166086;

    public static final int dp_74 = 2131166087;

    public static final int dp_740 = 2131166088;

    public static final int dp_741 = 2131166089;

    public static final int dp_742 = 2131166090;

    public static final int dp_743 = 2131166091;

    public static final int dp_744 = 2131166092;

    public static final int dp_745 = 2131166093;

    public static final int dp_746 = 2131166094;

    public static final int dp_747 = 2131166095;

    public static final int dp_748 = 2131166096;

    public static final int dp_749 = 2131166097;

    public static final int dp_75 = 2131166098;

    public static final int dp_750 = 2131166099;

    public static final int dp_751 = 2131166100;

    public static final int dp_752 = 2131166101;

    public static final int dp_753 = 2131166102;

    public static final int dp_754 = 2131166103;

    public static final int dp_755 = 2131166104;

    public static final int dp_756 = 2131166105;

    public static final int dp_757 = 2131166106;

    public static final int dp_758 = 2131166107;

    public static final int dp_759 = 2131166108;

    public static final int dp_76 = 2131166109;

    public static final int dp_760 = 2131166110;

    public static final int dp_761 = 2131166111;

    public static final int dp_762 = 2131166112;

    public static final int dp_763 = 2131166113;

    public static final int dp_764 = 2131166114;

    public static final int dp_765 = 2131166115;

    public static final int dp_766 = 2131166116;

    public static final int dp_767 = 2131166117;

    public static final int dp_768 = 2131166118;

    public static final int dp_769 = 2131166119;

    public static final int dp_77 = 2131166120;

    public static final int dp_770 = 2131166121;

    public static final int dp_771 = 2131166122;

    public static final int dp_772 = 2131166123;

    public static final int dp_773 = 2131166124;

    public static final int dp_774 = 2131166125;

    public static final int dp_775 = 2131166126;

    public static final int dp_776 = 2131166127;

    public static final int dp_777 = 2131166128;

    public static final int dp_778 = 2131166129;

    public static final int dp_779 = 2131166130;

    public static final int dp_78 = 2131166131;

    public static final int dp_780 = 2131166132;

    public static final int dp_781 = 2131166133;

    public static final int dp_782 = 2131166134;

    public static final int dp_783 = 2131166135;

    public static final int dp_784 = 2131166136;

    public static final int dp_785 = 2131166137;

    public static final int dp_786 = 2131166138;

    public static final int dp_787 = 2131166139;

    public static final int dp_788 = 2131166140;

    public static final int dp_789 = 2131166141;

    public static final int dp_79 = 2131166142;

    public static final int dp_790 = 2131166143;

    public static final int dp_791 = 2131166144;

    public static final int dp_792 = 2131166145;

    public static final int dp_793 = 2131166146;

    public static final int dp_794 = 2131166147;

    public static final int dp_795 = 2131166148;

    public static final int dp_796 = 2131166149;

    public static final int dp_797 = 2131166150;

    public static final int dp_798 = 2131166151;

    public static final int dp_799 = 2131166152;

    public static final int dp_8 = 2131166153;

    public static final int dp_80 = 2131166154;

    public static final int dp_800 = 2131166155;

    public static final int dp_81 = 2131166156;

    public static final int dp_82 = 2131166157;

    public static final int dp_83 = 2131166158;

    public static final int dp_84 = 2131166159;

    public static final int dp_85 = 2131166160;

    public static final int dp_86 = 2131166161;

    public static final int dp_87 = 2131166162;

    public static final int dp_88 = 2131166163;

    public static final int dp_89 = 2131166164;

    public static final int dp_9 = 2131166165;

    public static final int dp_90 = 2131166166;

    public static final int dp_91 = 2131166167;

    public static final int dp_92 = 2131166168;

    public static final int dp_93 = 2131166169;

    public static final int dp_94 = 2131166170;

    public static final int dp_95 = 2131166171;

    public static final int dp_96 = 2131166172;

    public static final int dp_97 = 2131166173;

    public static final int dp_98 = 2131166174;

    public static final int dp_99 = 2131166175;

    public static final int px_0 = 2131166479;

    public static final int px_1 = 2131166480;

    public static final int px_2 = 2131166481;

    public static final int text_size_10 = 2131166495;

    public static final int text_size_11 = 2131166496;

    public static final int text_size_12 = 2131166497;

    public static final int text_size_13 = 2131166498;

    public static final int text_size_14 = 2131166499;

    public static final int text_size_15 = 2131166500;

    public static final int text_size_16 = 2131166501;

    public static final int text_size_17 = 2131166502;

    public static final int text_size_18 = 2131166503;

    public static final int text_size_20 = 2131166504;

    public static final int text_size_22 = 2131166505;

    public static final int text_size_24 = 2131166506;

    public static final int text_size_50 = 2131166507;
  }

  public static final class drawable {
    private drawable() {}

    public static final int avatar_1 = 2131230812;

    public static final int avatar_2 = 2131230813;

    public static final int avatar_3 = 2131230814;

    public static final int avatar_4 = 2131230815;

    public static final int avatar_5 = 2131230816;

    public static final int avatar_6 = 2131230817;

    public static final int avatar_7 = 2131230818;

    public static final int avatar_8 = 2131230819;

    public static final int avatar_9 = 2131230820;

    public static final int avatar_default = 2131230821;

    public static final int bg_button_bottom_triangle_guid = 2131230824;

    public static final int bg_button_cancel = 2131230825;

    public static final int bg_button_device_disable = 2131230826;

    public static final int bg_button_radius = 2131230827;

    public static final int bg_button_radius_disable = 2131230828;

    public static final int bg_button_radius_gray = 2131230829;

    public static final int bg_button_radius_guid = 2131230830;

    public static final int bg_button_radius_trans = 2131230831;

    public static final int bg_button_radius_white = 2131230832;

    public static final int bg_button_radius_white_15 = 2131230833;

    public static final int bg_button_red = 2131230834;

    public static final int bg_button_top_triangle_guid = 2131230835;

    public static final int bg_camera_line_normal = 2131230836;

    public static final int bg_dialog_button_left = 2131230837;

    public static final int bg_dialog_button_left_pressed = 2131230838;

    public static final int bg_dialog_button_right = 2131230839;

    public static final int bg_dialog_button_right_pressed = 2131230840;

    public static final int bg_dialog_edittext = 2131230841;

    public static final int bg_drop_pop_menu_shap = 2131230842;

    public static final int bg_drop_pop_menu_white_shap = 2131230843;

    public static final int bg_edit = 2131230844;

    public static final int bg_lenovo_dialog_button_left = 2131230845;

    public static final int bg_lenovo_dialog_button_left_pressed = 2131230846;

    public static final int bg_lenovo_dialog_button_orange = 2131230847;

    public static final int bg_lenovo_dialog_button_right = 2131230848;

    public static final int bg_lenovo_dialog_button_right_pressed = 2131230849;

    public static final int bg_lenovo_dialog_radius = 2131230850;

    public static final int bg_mi_dialog = 2131230851;

    public static final int bg_mi_dialog_pressed = 2131230852;

    public static final int bg_orange_button_radius = 2131230853;

    public static final int bg_orange_button_radius_d = 2131230854;

    public static final int bg_orange_button_radius_p = 2131230855;

    public static final int bg_orange_upload_button_radius = 2131230856;

    public static final int bg_orange_upload_button_radius_d = 2131230857;

    public static final int bg_orange_upload_button_radius_p = 2131230858;

    public static final int bg_progressbar_copy = 2131230859;

    public static final int bg_progressbar_download = 2131230860;

    public static final int bg_progressbar_space = 2131230861;

    public static final int bg_progressbar_speed = 2131230862;

    public static final int bg_progressbar_speed_pause = 2131230863;

    public static final int bg_radius_5_white = 2131230864;

    public static final int bg_radius_home_type_white = 2131230865;

    public static final int bg_radius_search_gray = 2131230866;

    public static final int bg_red_button_radius = 2131230867;

    public static final int bg_search_button_radius = 2131230868;

    public static final int bg_square_full_radius_search = 2131230869;

    public static final int bg_toast_radius = 2131230870;

    public static final int bg_upload_path_button = 2131230871;

    public static final int bg_upload_path_button_p = 2131230872;

    public static final int clear_record_icon = 2131230885;

    public static final int complete = 2131230977;

    public static final int dialog_selector_checkbox = 2131230983;

    public static final int empty_audio = 2131230984;

    public static final int empty_custom = 2131230985;

    public static final int empty_doc = 2131230986;

    public static final int empty_download = 2131230987;

    public static final int empty_filelist = 2131230988;

    public static final int empty_pic = 2131230989;

    public static final int empty_video = 2131230990;

    public static final int file_edit_icon_attr = 2131231072;

    public static final int file_edit_icon_delete = 2131231073;

    public static final int file_edit_icon_download = 2131231074;

    public static final int file_edit_icon_more = 2131231075;

    public static final int file_edit_icon_move = 2131231076;

    public static final int file_edit_icon_rename = 2131231077;

    public static final int file_edit_icon_select_more = 2131231078;

    public static final int file_edit_icon_share = 2131231079;

    public static final int file_edit_move_out = 2131231080;

    public static final int file_edit_select_more = 2131231081;

    public static final int file_icon_album = 2131231082;

    public static final int file_icon_artist = 2131231083;

    public static final int file_icon_doc = 2131231084;

    public static final int file_icon_doc_share = 2131231085;

    public static final int file_icon_exl = 2131231086;

    public static final int file_icon_exl_share = 2131231087;

    public static final int file_icon_folder = 2131231088;

    public static final int file_icon_folder_share = 2131231089;

    public static final int file_icon_music = 2131231090;

    public static final int file_icon_music_share = 2131231091;

    public static final int file_icon_pdf = 2131231092;

    public static final int file_icon_pdf_share = 2131231093;

    public static final int file_icon_pic = 2131231094;

    public static final int file_icon_pic_share = 2131231095;

    public static final int file_icon_ppt = 2131231096;

    public static final int file_icon_ppt_share = 2131231097;

    public static final int file_icon_safe_box = 2131231098;

    public static final int file_icon_txt = 2131231099;

    public static final int file_icon_txt_share = 2131231100;

    public static final int file_icon_unknown = 2131231101;

    public static final int file_icon_unknown_share = 2131231102;

    public static final int file_icon_video = 2131231103;

    public static final int file_icon_video_share = 2131231104;

    public static final int file_icon_zip = 2131231105;

    public static final int file_icon_zip_share = 2131231106;

    public static final int home_icon_doc_file = 2131231107;

    public static final int home_icon_mine_file = 2131231108;

    public static final int home_icon_music_file = 2131231109;

    public static final int home_icon_pc_backup_file = 2131231110;

    public static final int home_icon_phone_backup = 2131231111;

    public static final int home_icon_phone_download = 2131231112;

    public static final int home_icon_pic_file = 2131231113;

    public static final int home_icon_public_file = 2131231114;

    public static final int home_icon_safe_file = 2131231115;

    public static final int home_icon_video_file = 2131231116;

    public static final int home_tool_add = 2131231117;

    public static final int ic_pull_arrow_down = 2131231124;

    public static final int ic_pull_arrow_up = 2131231125;

    public static final int ic_search_panel_search = 2131231126;

    public static final int ic_tip_negtive = 2131231127;

    public static final int ic_tip_positive = 2131231128;

    public static final int icon_3_point = 2131231129;

    public static final int icon_add = 2131231130;

    public static final int icon_client_pc = 2131231131;

    public static final int icon_client_phone = 2131231132;

    public static final int icon_dialog_selected = 2131231133;

    public static final int icon_dialog_selected_n = 2131231134;

    public static final int icon_empty_device = 2131231135;

    public static final int icon_file_pic_default = 2131231136;

    public static final int icon_file_sort = 2131231137;

    public static final int icon_file_star = 2131231138;

    public static final int icon_launcher_default = 2131231139;

    public static final int icon_low_power = 2131231140;

    public static final int icon_move_safe = 2131231141;

    public static final int icon_nas = 2131231142;

    public static final int icon_new_folder = 2131231143;

    public static final int icon_pvt_hide = 2131231144;

    public static final int icon_pvt_show = 2131231145;

    public static final int icon_right = 2131231146;

    public static final int icon_safe_right = 2131231147;

    public static final int icon_selct_enabled = 2131231148;

    public static final int icon_selct_n = 2131231149;

    public static final int icon_selct_s = 2131231150;

    public static final int icon_sort_confirm = 2131231151;

    public static final int icon_sort_none = 2131231152;

    public static final int icon_state_wait = 2131231153;

    public static final int icon_task_pause = 2131231154;

    public static final int icon_task_start = 2131231155;

    public static final int icon_task_try = 2131231156;

    public static final int icon_title_down = 2131231157;

    public static final int icon_to_upload_path = 2131231158;

    public static final int icon_trans_file = 2131231159;

    public static final int icon_trans_folder = 2131231160;

    public static final int icon_trans_more = 2131231161;

    public static final int icon_trans_pic = 2131231162;

    public static final int icon_trans_video = 2131231163;

    public static final int icon_trans_wechat = 2131231164;

    public static final int icon_trans_yinpin = 2131231165;

    public static final int icon_turn = 2131231166;

    public static final int icon_wakeup_loading = 2131231167;

    public static final int icon_x_gray = 2131231168;

    public static final int icon_x_orange = 2131231169;

    public static final int jz_add_volume = 2131231170;

    public static final int jz_back_normal = 2131231171;

    public static final int jz_back_pressed = 2131231172;

    public static final int jz_back_tiny_normal = 2131231173;

    public static final int jz_back_tiny_pressed = 2131231174;

    public static final int jz_backward_icon = 2131231175;

    public static final int jz_bottom_bg = 2131231176;

    public static final int jz_bottom_progress = 2131231177;

    public static final int jz_bottom_seek_poster = 2131231178;

    public static final int jz_bottom_seek_progress = 2131231179;

    public static final int jz_brightness_video = 2131231180;

    public static final int jz_click_back_selector = 2131231181;

    public static final int jz_click_back_tiny_selector = 2131231182;

    public static final int jz_click_pause_selector = 2131231183;

    public static final int jz_click_play_selector = 2131231184;

    public static final int jz_click_replay_selector = 2131231185;

    public static final int jz_close_volume = 2131231186;

    public static final int jz_dialog_progress = 2131231187;

    public static final int jz_dialog_progress_bg = 2131231188;

    public static final int jz_enlarge = 2131231189;

    public static final int jz_forward_icon = 2131231190;

    public static final int jz_loading = 2131231191;

    public static final int jz_loading_bg = 2131231192;

    public static final int jz_pause_normal = 2131231193;

    public static final int jz_pause_pressed = 2131231194;

    public static final int jz_play_normal = 2131231195;

    public static final int jz_play_pressed = 2131231196;

    public static final int jz_restart_normal = 2131231197;

    public static final int jz_restart_pressed = 2131231198;

    public static final int jz_retry = 2131231199;

    public static final int jz_seek_poster_normal = 2131231200;

    public static final int jz_seek_poster_pressed = 2131231201;

    public static final int jz_shrink = 2131231202;

    public static final int jz_title_bg = 2131231203;

    public static final int loading = 2131231204;

    public static final int mine_about = 2131231215;

    public static final int mine_app_setting = 2131231216;

    public static final int mine_device_manage = 2131231217;

    public static final int mine_head_default = 2131231218;

    public static final int mine_safe_box = 2131231219;

    public static final int mine_user_manage = 2131231220;

    public static final int nav_back_black = 2131231237;

    public static final int nav_back_white = 2131231238;

    public static final int nav_down_black = 2131231239;

    public static final int nav_right_switch = 2131231240;

    public static final int pic_product = 2131231254;

    public static final int progress_bar_bg = 2131231255;

    public static final int scan_view_bg = 2131231256;

    public static final int search_icon = 2131231257;

    public static final int search_icon_delete = 2131231258;

    public static final int search_icon_delete_press = 2131231259;

    public static final int selector_bg_button = 2131231260;

    public static final int selector_bg_lenovo_dialog_button_left = 2131231261;

    public static final int selector_bg_lenovo_dialog_button_right = 2131231262;

    public static final int selector_bg_list_item = 2131231263;

    public static final int selector_bg_mi_dialog = 2131231264;

    public static final int selector_bg_mi_dialog_button = 2131231265;

    public static final int selector_bg_mi_dialog_button_left = 2131231266;

    public static final int selector_bg_mi_dialog_button_right = 2131231267;

    public static final int selector_bg_radius_button = 2131231268;

    public static final int selector_button_lenovo_orange = 2131231269;

    public static final int selector_check_box_file_grid = 2131231270;

    public static final int selector_check_box_file_list = 2131231271;

    public static final int selector_check_box_radio = 2131231272;

    public static final int selector_edittext_clear = 2131231273;

    public static final int selector_list_trans_to_gray = 2131231274;

    public static final int selector_select = 2131231275;

    public static final int selector_transparent = 2131231276;

    public static final int selector_upload_box_button = 2131231277;

    public static final int selector_upload_button_orange = 2131231278;

    public static final int shape_cursor_main_color = 2131231279;

    public static final int shape_device_list = 2131231280;

    public static final int solid_shape_bottom_line = 2131231281;

    public static final int sort_asc = 2131231282;

    public static final int sort_desc = 2131231283;

    public static final int tab_icon_home_n = 2131231284;

    public static final int tab_icon_home_s = 2131231285;

    public static final int tab_icon_lately_n = 2131231286;

    public static final int tab_icon_lately_s = 2131231287;

    public static final int tab_icon_mine_n = 2131231288;

    public static final int tab_icon_mine_s = 2131231289;

    public static final int tab_icon_pic_n = 2131231290;

    public static final int tab_icon_pic_s = 2131231291;

    public static final int transfer_list_icon_pause_n = 2131231295;

    public static final int transfer_list_icon_play_n = 2131231296;

    public static final int transfer_list_icon_retry_n = 2131231297;

    public static final int upload_icon_cancel = 2131231298;

    public static final int upload_icon_file = 2131231299;

    public static final int upload_icon_music = 2131231300;

    public static final int upload_icon_other = 2131231301;

    public static final int upload_icon_pic = 2131231302;

    public static final int upload_icon_video = 2131231303;

    public static final int upload_icon_wechat = 2131231304;
  }

  public static final class id {
    private id() {}

    public static final int BLOCK = 2131361793;

    public static final int BOTH = 2131361794;

    public static final int BOTTOM = 2131361795;

    public static final int FILL = 2131361803;

    public static final int FillInner = 2131361805;

    public static final int FillInnerArc = 2131361806;

    public static final int LEFT = 2131361807;

    public static final int NONE = 2131361809;

    public static final int NORMAL = 2131361810;

    public static final int Normal = 2131361812;

    public static final int RIGHT = 2131361813;

    public static final int SELECT = 2131361814;

    public static final int STROKE = 2131361819;

    public static final int TOP = 2131361821;

    public static final int TRIANGLE = 2131361824;

    public static final int accordion = 2131361869;

    public static final int agree_check = 2131361903;

    public static final int all_file_title = 2131361909;

    public static final int alpha = 2131361910;

    public static final int app_version = 2131361914;

    public static final int audio_title = 2131361919;

    public static final int auto_focus = 2131361924;

    public static final int banner = 2131361935;

    public static final int bottom_seek_progress = 2131361947;

    public static final int brightness_progressbar = 2131361949;

    public static final int bt_ok = 2131361954;

    public static final int btn_about_app_update = 2131361957;

    public static final int btn_about_copyright = 2131361958;

    public static final int btn_about_feedback = 2131361959;

    public static final int btn_about_licenses = 2131361960;

    public static final int btn_about_open_licenses = 2131361961;

    public static final int btn_about_privacy_policy = 2131361962;

    public static final int btn_about_test = 2131361963;

    public static final int btn_about_user_experience = 2131361964;

    public static final int btn_agree = 2131361966;

    public static final int btn_app_setting_clean_cash = 2131361967;

    public static final int btn_auto_backup_audio = 2131361968;

    public static final int btn_auto_backup_doc = 2131361969;

    public static final int btn_auto_backup_pic = 2131361970;

    public static final int btn_auto_backup_video = 2131361971;

    public static final int btn_auto_backup_wechat = 2131361972;

    public static final int btn_cancel = 2131361973;

    public static final int btn_cancel_search = 2131361974;

    public static final int btn_confirm = 2131361975;

    public static final int btn_dialog_left = 2131361976;

    public static final int btn_dialog_mid = 2131361977;

    public static final int btn_dialog_right = 2131361978;

    public static final int btn_disagree = 2131361979;

    public static final int btn_help = 2131361980;

    public static final int btn_login_device = 2131361981;

    public static final int btn_manage = 2131361982;

    public static final int btn_pin_confirm = 2131361983;

    public static final int btn_right = 2131361984;

    public static final int btn_select_all = 2131361985;

    public static final int btn_select_cancel = 2131361986;

    public static final int btn_start_use = 2131361987;

    public static final int btn_state = 2131361988;

    public static final int btn_try_again = 2131361989;

    public static final int btn_upload_file = 2131361990;

    public static final int btn_upload_path = 2131361991;

    public static final int btn_user_client = 2131361992;

    public static final int btn_wifi_backup = 2131361994;

    public static final int button_cancel = 2131361996;

    public static final int cache_size = 2131361997;

    public static final int cb_select = 2131362004;

    public static final int circle = 2131362019;

    public static final int clipViewLayout1 = 2131362022;

    public static final int clipViewLayout2 = 2131362023;

    public static final int cloud_title = 2131362027;

    public static final int content = 2131362035;

    public static final int cube = 2131362042;

    public static final int decode = 2131362052;

    public static final int decode_failed = 2131362053;

    public static final int decode_succeeded = 2131362054;

    public static final int defaultEffect = 2131362056;

    public static final int depth = 2131362059;

    public static final int download_original_image = 2131362072;

    public static final int download_progress = 2131362073;

    public static final int duration_image_tip = 2131362081;

    public static final int duration_progressbar = 2131362082;

    public static final int edit_input_name = 2131362086;

    public static final int edit_input_one = 2131362087;

    public static final int edit_input_two = 2131362088;

    public static final int edit_pvt_input = 2131362089;

    public static final int edit_pvt_input_again = 2131362090;

    public static final int edit_reason = 2131362092;

    public static final int et_dialog_input = 2131362105;

    public static final int fade = 2131362164;

    public static final int flip = 2131362181;

    public static final int frame_layout_audio_db = 2131362197;

    public static final int frame_layout_picture_db = 2131362198;

    public static final int frame_layout_transfer = 2131362199;

    public static final int glide_tag = 2131362205;

    public static final int grid_view = 2131362210;

    public static final int header = 2131362214;

    public static final int horizontal = 2131362220;

    public static final int ibtn_back = 2131362221;

    public static final int ibtn_select = 2131362222;

    public static final int ibtn_sort = 2131362223;

    public static final int ibtn_title_sort = 2131362224;

    public static final int ibtn_title_trans = 2131362225;

    public static final int ibtn_title_upload = 2131362226;

    public static final int icon_status = 2131362229;

    public static final int img_add_guide = 2131362234;

    public static final int img_device = 2131362235;

    public static final int img_end = 2131362237;

    public static final int img_icon = 2131362238;

    public static final int img_icon1 = 2131362239;

    public static final int img_icon2 = 2131362240;

    public static final int img_icon3 = 2131362241;

    public static final int img_icon4 = 2131362242;

    public static final int img_right = 2131362244;

    public static final int img_right1 = 2131362245;

    public static final int img_right2 = 2131362246;

    public static final int img_select = 2131362247;

    public static final int img_select_0 = 2131362248;

    public static final int img_select_1 = 2131362249;

    public static final int img_select_2 = 2131362250;

    public static final int img_select_3 = 2131362251;

    public static final int img_select_4 = 2131362252;

    public static final int img_select_5 = 2131362253;

    public static final int img_tip = 2131362254;

    public static final int invisible = 2131362260;

    public static final int invite_code = 2131362261;

    public static final int iv_account_icon = 2131362267;

    public static final int iv_back = 2131362268;

    public static final int iv_clear_content = 2131362270;

    public static final int iv_client_icon = 2131362271;

    public static final int iv_close = 2131362272;

    public static final int iv_cover = 2131362275;

    public static final int iv_delete_file = 2131362276;

    public static final int iv_download_file = 2131362277;

    public static final int iv_empty = 2131362278;

    public static final int iv_end_icon = 2131362279;

    public static final int iv_file_icon = 2131362280;

    public static final int iv_fullscreen = 2131362281;

    public static final int iv_icon = 2131362282;

    public static final int iv_icon_add = 2131362283;

    public static final int iv_icon_turn = 2131362284;

    public static final int iv_loading = 2131362287;

    public static final int iv_manage_attr = 2131362293;

    public static final int iv_manage_rename = 2131362294;

    public static final int iv_move_in_box = 2131362295;

    public static final int iv_onback = 2131362296;

    public static final int iv_pre_content = 2131362300;

    public static final int iv_pre_icon = 2131362301;

    public static final int iv_progress_complete = 2131362302;

    public static final int iv_right_arrow = 2131362306;

    public static final int iv_select_more = 2131362309;

    public static final int iv_star = 2131362310;

    public static final int iv_state = 2131362311;

    public static final int iv_status = 2131362312;

    public static final int iv_tab_icon = 2131362313;

    public static final int iv_tip = 2131362314;

    public static final int iv_user_avatar = 2131362316;

    public static final int iv_wakeup_loading = 2131362317;

    public static final int iv_wakeup_loading1 = 2131362318;

    public static final int launch_product_query = 2131362322;

    public static final int layout_about_us = 2131362324;

    public static final int layout_account_icon = 2131362325;

    public static final int layout_account_logout = 2131362326;

    public static final int layout_add = 2131362327;

    public static final int layout_add_device = 2131362328;

    public static final int layout_add_user = 2131362329;

    public static final int layout_app_setting = 2131362330;

    public static final int layout_backup_audio = 2131362331;

    public static final int layout_backup_doc = 2131362332;

    public static final int layout_backup_photo = 2131362333;

    public static final int layout_backup_video = 2131362334;

    public static final int layout_backup_wechat = 2131362335;

    public static final int layout_bottom = 2131362336;

    public static final int layout_bottom_triangle = 2131362337;

    public static final int layout_box_pvt = 2131362338;

    public static final int layout_button = 2131362339;

    public static final int layout_camera = 2131362340;

    public static final int layout_cb_select = 2131362341;

    public static final int layout_check = 2131362342;

    public static final int layout_container = 2131362343;

    public static final int layout_content = 2131362344;

    public static final int layout_del_agree = 2131362345;

    public static final int layout_del_step_0 = 2131362346;

    public static final int layout_del_step_1 = 2131362347;

    public static final int layout_del_step_2 = 2131362348;

    public static final int layout_del_xjy = 2131362349;

    public static final int layout_delete_client = 2131362350;

    public static final int layout_device_bind = 2131362351;

    public static final int layout_device_manage = 2131362352;

    public static final int layout_device_rename = 2131362353;

    public static final int layout_device_trans = 2131362354;

    public static final int layout_dir_pc_backup = 2131362355;

    public static final int layout_dir_public = 2131362356;

    public static final int layout_empty = 2131362357;

    public static final int layout_file_attr = 2131362359;

    public static final int layout_guide_photo = 2131362360;

    public static final int layout_home_menu = 2131362361;

    public static final int layout_icon_status = 2131362362;

    public static final int layout_id = 2131362363;

    public static final int layout_info = 2131362364;

    public static final int layout_input = 2131362365;

    public static final int layout_input_pvt = 2131362366;

    public static final int layout_install = 2131362367;

    public static final int layout_invite_code = 2131362368;

    public static final int layout_item_user_list = 2131362369;

    public static final int layout_list = 2131362370;

    public static final int layout_login_out = 2131362371;

    public static final int layout_logout_user = 2131362372;

    public static final int layout_manage = 2131362373;

    public static final int layout_manage_attr = 2131362374;

    public static final int layout_manage_delete = 2131362375;

    public static final int layout_manage_download = 2131362376;

    public static final int layout_manage_rename = 2131362377;

    public static final int layout_menu = 2131362378;

    public static final int layout_move_in_box = 2131362379;

    public static final int layout_nav = 2131362380;

    public static final int layout_operate_bottom_panel = 2131362381;

    public static final int layout_permission = 2131362382;

    public static final int layout_pull_refresh = 2131362383;

    public static final int layout_reason_0 = 2131362384;

    public static final int layout_reason_1 = 2131362385;

    public static final int layout_reason_2 = 2131362386;

    public static final int layout_reason_3 = 2131362387;

    public static final int layout_reason_4 = 2131362388;

    public static final int layout_reason_5 = 2131362389;

    public static final int layout_recycler_view = 2131362390;

    public static final int layout_rename = 2131362391;

    public static final int layout_root = 2131362392;

    public static final int layout_root_manage = 2131362393;

    public static final int layout_search = 2131362394;

    public static final int layout_select = 2131362395;

    public static final int layout_select_backup = 2131362396;

    public static final int layout_select_more = 2131362397;

    public static final int layout_select_top_panel = 2131362398;

    public static final int layout_shadow = 2131362399;

    public static final int layout_shadow_in = 2131362400;

    public static final int layout_shadow_pc_backup = 2131362401;

    public static final int layout_shadow_public = 2131362402;

    public static final int layout_state = 2131362403;

    public static final int layout_storage = 2131362404;

    public static final int layout_terminal = 2131362405;

    public static final int layout_tip = 2131362406;

    public static final int layout_tips = 2131362407;

    public static final int layout_title = 2131362408;

    public static final int layout_title_name = 2131362409;

    public static final int layout_top = 2131362410;

    public static final int layout_top_triangle = 2131362411;

    public static final int layout_upload_btn = 2131362412;

    public static final int layout_upload_file = 2131362413;

    public static final int layout_upload_manage = 2131362414;

    public static final int layout_upload_path = 2131362415;

    public static final int layout_user_manage = 2131362416;

    public static final int line_manage = 2131362430;

    public static final int line_one = 2131362431;

    public static final int listview_photo_dir = 2131362435;

    public static final int ll_pvt_again = 2131362441;

    public static final int ll_tap = 2131362444;

    public static final int ll_ui_container = 2131362446;

    public static final int logo_eli_tech = 2131362455;

    public static final int more_count = 2131362488;

    public static final int multiply = 2131362513;

    public static final int nav_title = 2131362516;

    public static final int photo_cover = 2131362548;

    public static final int photo_name = 2131362549;

    public static final int photo_num = 2131362550;

    public static final int pic_four = 2131362551;

    public static final int pic_one = 2131362552;

    public static final int pic_three = 2131362553;

    public static final int pic_two = 2131362554;

    public static final int pin_code_edit = 2131362556;

    public static final int pin_view = 2131362557;

    public static final int play_view = 2131362558;

    public static final int pop_progressBar = 2131362560;

    public static final int pop_tv_close = 2131362561;

    public static final int pop_tv_current_time = 2131362562;

    public static final int pop_tv_name = 2131362563;

    public static final int pop_tv_time = 2131362564;

    public static final int pop_tv_title = 2131362565;

    public static final int previewView = 2131362569;

    public static final int progressView1 = 2131362571;

    public static final int progress_download = 2131362573;

    public static final int progress_speed = 2131362575;

    public static final int progressbar = 2131362576;

    public static final int pull_load_more_footer = 2131362577;

    public static final int pull_refresh_header = 2131362578;

    public static final int quit = 2131362579;

    public static final int rectangle = 2131362595;

    public static final int recycle_view_file = 2131362597;

    public static final int recycle_view_tool = 2131362598;

    public static final int recycler_view = 2131362599;

    public static final int restart_preview = 2131362603;

    public static final int retry_layout = 2131362604;

    public static final int return_scan_result = 2131362605;

    public static final int rotate = 2131362623;

    public static final int row_one = 2131362626;

    public static final int rtv_msg_tip = 2131362627;

    public static final int rv_menu_list = 2131362628;

    public static final int rv_select_list = 2131362629;

    public static final int rv_time_hour = 2131362630;

    public static final int rv_time_minute = 2131362631;

    public static final int rv_time_second = 2131362632;

    public static final int screen = 2131362638;

    public static final int search_clear = 2131362647;

    public static final int search_edit = 2131362649;

    public static final int search_flow_layout = 2131362651;

    public static final int space_progress = 2131362671;

    public static final int src_atop = 2131362680;

    public static final int src_in = 2131362681;

    public static final int src_over = 2131362682;

    public static final int stack = 2131362683;

    public static final int switch_backup_cache = 2131362697;

    public static final int switch_backup_doc = 2131362698;

    public static final int switch_backup_net = 2131362699;

    public static final int switch_backup_other = 2131362700;

    public static final int switch_backup_pic = 2131362701;

    public static final int switch_backup_video = 2131362702;

    public static final int switch_download = 2131362703;

    public static final int switch_privacy = 2131362704;

    public static final int switch_user_experience = 2131362705;

    public static final int switch_viewer = 2131362706;

    public static final int tab_layout = 2131362708;

    public static final int text_count = 2131362733;

    public static final int text_index = 2131362735;

    public static final int text_total = 2131362740;

    public static final int tip_info = 2131362749;

    public static final int tips1 = 2131362750;

    public static final int tips_error_msg = 2131362751;

    public static final int tips_guide = 2131362752;

    public static final int tips_info = 2131362753;

    public static final int tips_name_format = 2131362754;

    public static final int tips_select_terminal = 2131362755;

    public static final int title_line1 = 2131362760;

    public static final int title_line2 = 2131362761;

    public static final int tvTxt = 2131362776;

    public static final int tv_account_auth = 2131362778;

    public static final int tv_account_id = 2131362780;

    public static final int tv_brightness = 2131362784;

    public static final int tv_content = 2131362793;

    public static final int tv_current = 2131362796;

    public static final int tv_date = 2131362797;

    public static final int tv_del_cancel = 2131362798;

    public static final int tv_del_continue = 2131362799;

    public static final int tv_del_request = 2131362800;

    public static final int tv_delete_file = 2131362801;

    public static final int tv_device_name = 2131362802;

    public static final int tv_dialog_one = 2131362804;

    public static final int tv_dialog_two = 2131362807;

    public static final int tv_download_file = 2131362808;

    public static final int tv_duration = 2131362809;

    public static final int tv_empty = 2131362811;

    public static final int tv_empty_info = 2131362812;

    public static final int tv_filename = 2131362813;

    public static final int tv_header_left = 2131362821;

    public static final int tv_header_right = 2131362822;

    public static final int tv_id = 2131362823;

    public static final int tv_invite_code = 2131362824;

    public static final int tv_is_admin = 2131362825;

    public static final int tv_item_line = 2131362826;

    public static final int tv_item_name = 2131362827;

    public static final int tv_item_space = 2131362828;

    public static final int tv_link_title = 2131362830;

    public static final int tv_manage_attr = 2131362834;

    public static final int tv_manage_rename = 2131362835;

    public static final int tv_menu_cancel = 2131362836;

    public static final int tv_menu_conform = 2131362837;

    public static final int tv_menu_detail_info = 2131362838;

    public static final int tv_menu_rename = 2131362839;

    public static final int tv_menu_text = 2131362840;

    public static final int tv_move_in_box = 2131362842;

    public static final int tv_name = 2131362844;

    public static final int tv_path = 2131362845;

    public static final int tv_percent = 2131362846;

    public static final int tv_phone = 2131362847;

    public static final int tv_picker_name = 2131362849;

    public static final int tv_position = 2131362850;

    public static final int tv_pre_pvt_edit = 2131362851;

    public static final int tv_pre_pvt_edit_again = 2131362852;

    public static final int tv_reset_pvt = 2131362862;

    public static final int tv_retry = 2131362863;

    public static final int tv_search_count = 2131362871;

    public static final int tv_select_checkbox = 2131362872;

    public static final int tv_select_manage = 2131362873;

    public static final int tv_select_more = 2131362874;

    public static final int tv_select_text = 2131362875;

    public static final int tv_space = 2131362877;

    public static final int tv_space_disk = 2131362878;

    public static final int tv_speed = 2131362879;

    public static final int tv_status_action = 2131362880;

    public static final int tv_tab_title = 2131362883;

    public static final int tv_terminal = 2131362884;

    public static final int tv_terminal_name = 2131362885;

    public static final int tv_time = 2131362886;

    public static final int tv_timeline_info = 2131362887;

    public static final int tv_tips_disk_space = 2131362890;

    public static final int tv_tips_name_format = 2131362891;

    public static final int tv_tips_pvt_format = 2131362892;

    public static final int tv_tips_word = 2131362893;

    public static final int tv_title = 2131362894;

    public static final int tv_title_right = 2131362895;

    public static final int tv_title_terminal_name = 2131362896;

    public static final int tv_top_manage = 2131362898;

    public static final int tv_ui_cancel = 2131362899;

    public static final int tv_ui_confirm = 2131362900;

    public static final int tv_ui_title = 2131362901;

    public static final int tv_user_name = 2131362903;

    public static final int tv_users_number = 2131362904;

    public static final int tv_volume = 2131362906;

    public static final int tv_wakeup_loading = 2131362907;

    public static final int txt_agree = 2131362910;

    public static final int txt_box_init_no = 2131362911;

    public static final int txt_cancel = 2131362912;

    public static final int txt_content = 2131362913;

    public static final int txt_dialog_content = 2131362914;

    public static final int txt_dialog_prompt = 2131362915;

    public static final int txt_dialog_speed = 2131362916;

    public static final int txt_dialog_title = 2131362917;

    public static final int txt_dir_name = 2131362918;

    public static final int txt_name = 2131362919;

    public static final int txt_select = 2131362920;

    public static final int txt_share_qr = 2131362921;

    public static final int txt_size = 2131362922;

    public static final int txt_terminal_name = 2131362923;

    public static final int txt_time = 2131362924;

    public static final int txt_tip = 2131362925;

    public static final int txt_tips = 2131362926;

    public static final int txt_title = 2131362927;

    public static final int txt_tv_back = 2131362928;

    public static final int txt_type = 2131362929;

    public static final int txt_ver = 2131362930;

    public static final int user_photo = 2131362936;

    public static final int v_menu_line = 2131362937;

    public static final int v_ui_line = 2131362938;

    public static final int version_info = 2131362941;

    public static final int vertical = 2131362942;

    public static final int video_player = 2131362944;

    public static final int view_end = 2131362946;

    public static final int view_end1 = 2131362947;

    public static final int view_line_one = 2131362948;

    public static final int view_line_two = 2131362949;

    public static final int view_start = 2131362951;

    public static final int view_start1 = 2131362952;

    public static final int viewfinderView = 2131362956;

    public static final int vip_icon = 2131362958;

    public static final int visible = 2131362959;

    public static final int volume_image_tip = 2131362961;

    public static final int volume_progressbar = 2131362962;

    public static final int web_view = 2131362963;

    public static final int zoom = 2131362971;

    public static final int zoomCenter = 2131362972;

    public static final int zoomFade = 2131362973;

    public static final int zoomStack = 2131362974;
  }

  public static final class integer {
    private integer() {}

    public static final int config_navAnimTime = 2131427333;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_all_file = 2131558428;

    public static final int activity_app_update = 2131558429;

    public static final int activity_audio_db = 2131558430;

    public static final int activity_audio_db_detail = 2131558431;

    public static final int activity_backup_select_dir = 2131558432;

    public static final int activity_backup_wechat = 2131558433;

    public static final int activity_backup_wechat_setting = 2131558434;

    public static final int activity_box_terminal_manage = 2131558435;

    public static final int activity_capture = 2131558436;

    public static final int activity_clip_image = 2131558437;

    public static final int activity_custom_recyclerview = 2131558438;

    public static final int activity_del_account = 2131558439;

    public static final int activity_device_list = 2131558440;

    public static final int activity_document_db = 2131558441;

    public static final int activity_launcher = 2131558442;

    public static final int activity_lenovo_id = 2131558443;

    public static final int activity_local_file = 2131558444;

    public static final int activity_login = 2131558445;

    public static final int activity_main = 2131558446;

    public static final int activity_media3_player = 2131558447;

    public static final int activity_media_db = 2131558448;

    public static final int activity_open_source_notice = 2131558449;

    public static final int activity_pc_share = 2131558450;

    public static final int activity_permission = 2131558451;

    public static final int activity_pic_db_year_detail = 2131558452;

    public static final int activity_recent_info = 2131558453;

    public static final int activity_remove_backup_root = 2131558454;

    public static final int activity_safe_box_file = 2131558455;

    public static final int activity_safe_box_pvt = 2131558456;

    public static final int activity_search = 2131558457;

    public static final int activity_setting_about_us = 2131558458;

    public static final int activity_setting_account_manage = 2131558459;

    public static final int activity_setting_add_user = 2131558460;

    public static final int activity_setting_device_manage = 2131558461;

    public static final int activity_setting_of_app = 2131558462;

    public static final int activity_tansfer = 2131558463;

    public static final int activity_tool_backup = 2131558464;

    public static final int activity_update_name = 2131558465;

    public static final int activity_upload_file_db = 2131558466;

    public static final int activity_user_experience = 2131558467;

    public static final int activity_user_manage = 2131558468;

    public static final int activity_user_privacy = 2131558469;

    public static final int activity_user_terminal_manage = 2131558470;

    public static final int activity_verify_pin_code = 2131558471;

    public static final int activity_video_player = 2131558472;

    public static final int activity_webview = 2131558473;

    public static final int dialog_file_manage_more = 2131558520;

    public static final int dialog_file_manage_select_more = 2131558521;

    public static final int fragment_media_db_all = 2131558532;

    public static final int fragment_media_db_day = 2131558533;

    public static final int fragment_media_db_year = 2131558534;

    public static final int fragment_nav_home = 2131558535;

    public static final int fragment_nav_mine = 2131558536;

    public static final int fragment_recent = 2131558537;

    public static final int fragment_trans_backup = 2131558538;

    public static final int fragment_trans_other = 2131558539;

    public static final int fragment_trans_upload = 2131558540;

    public static final int item_device_gridlist = 2131558541;

    public static final int item_dialog_list = 2131558542;

    public static final int item_dialog_select = 2131558543;

    public static final int item_gridview_avatar = 2131558544;

    public static final int item_gridview_filelist = 2131558545;

    public static final int item_gridview_filelist_photo = 2131558546;

    public static final int item_gridview_manage = 2131558547;

    public static final int item_gridview_popup = 2131558548;

    public static final int item_home_file_type = 2131558549;

    public static final int item_home_tool_type = 2131558550;

    public static final int item_listview_audio_type_db = 2131558551;

    public static final int item_listview_box_terminal = 2131558552;

    public static final int item_listview_filelist = 2131558553;

    public static final int item_listview_filelist_new = 2131558554;

    public static final int item_listview_photo = 2131558555;

    public static final int item_listview_timeline = 2131558556;

    public static final int item_listview_user = 2131558557;

    public static final int item_listview_user_terminal = 2131558558;

    public static final int item_menu_dialog = 2131558559;

    public static final int item_picker = 2131558560;

    public static final int item_pop_menu = 2131558561;

    public static final int item_popupview_list = 2131558562;

    public static final int item_recyclerview_other_transfer = 2131558563;

    public static final int item_recyclerview_transfer = 2131558564;

    public static final int item_search_history = 2131558565;

    public static final int jz_dialog_brightness = 2131558566;

    public static final int jz_dialog_progress = 2131558567;

    public static final int jz_dialog_volume = 2131558568;

    public static final int layer_freshman_guide = 2131558569;

    public static final int layout_app_download_view = 2131558570;

    public static final int layout_app_privacy = 2131558571;

    public static final int layout_del_xjy = 2131558572;

    public static final int layout_dialog_loading = 2131558573;

    public static final int layout_dialog_menu = 2131558574;

    public static final int layout_dialog_select = 2131558575;

    public static final int layout_dialog_time = 2131558576;

    public static final int layout_dialog_ui = 2131558577;

    public static final int layout_download_view = 2131558578;

    public static final int layout_empty_view = 2131558579;

    public static final int layout_file_manage = 2131558580;

    public static final int layout_file_select = 2131558581;

    public static final int layout_lenovo_dialog = 2131558582;

    public static final int layout_listview_popupview = 2131558583;

    public static final int layout_manage_type = 2131558584;

    public static final int layout_pop_tip = 2131558585;

    public static final int layout_recent_file = 2131558586;

    public static final int layout_recent_pic = 2131558587;

    public static final int layout_search_panel = 2131558588;

    public static final int layout_sys_upgrade = 2131558589;

    public static final int layout_tab = 2131558590;

    public static final int layout_tab_bottom = 2131558591;

    public static final int layout_tab_left = 2131558592;

    public static final int layout_tab_right = 2131558593;

    public static final int layout_tab_segment = 2131558594;

    public static final int layout_tab_top = 2131558595;

    public static final int layout_task_manage_dialog = 2131558596;

    public static final int layout_timeline_header = 2131558597;

    public static final int layout_title_back = 2131558598;

    public static final int layout_transfer_header = 2131558599;

    public static final int layout_view_toast = 2131558600;

    public static final int layout_viewer_picture = 2131558601;

    public static final int layout_wakeup_loading = 2131558602;

    public static final int view_del_account_step_0 = 2131558681;

    public static final int view_del_account_step_1 = 2131558682;

    public static final int view_del_account_step_2 = 2131558683;

    public static final int view_header_footer_normal = 2131558684;

    public static final int view_pop_player = 2131558685;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int app_icon = 2131623936;
  }

  public static final class raw {
    private raw() {}

    public static final int android_notice_file = 2131755008;

    public static final int lenovo_model_setting = 2131755009;

    public static final int silent = 2131755010;
  }

  public static final class string {
    private string() {}

    public static final int account_info = 2131820571;

    public static final int agree = 2131820574;

    public static final int all_loaded = 2131820575;

    public static final int app_name = 2131820577;

    public static final int backup_completed = 2131820579;

    public static final int backup_disk_space_little = 2131820580;

    public static final int backup_doc = 2131820581;

    public static final int backup_music = 2131820582;

    public static final int backup_photo = 2131820583;

    public static final int backup_select_doc_dir = 2131820584;

    public static final int backup_select_music_dir = 2131820585;

    public static final int backup_select_photo_dir = 2131820586;

    public static final int backup_select_video_dir = 2131820587;

    public static final int backup_select_wechat_type = 2131820588;

    public static final int backup_setting = 2131820589;

    public static final int backup_video = 2131820590;

    public static final int backup_wechat = 2131820591;

    public static final int backup_wechat_file = 2131820592;

    public static final int box_new_same_to_old = 2131820595;

    public static final int box_pvt_not_same = 2131820596;

    public static final int cancel = 2131820601;

    public static final int checking = 2131820605;

    public static final int clear_all = 2131820607;

    public static final int clear_failed_tasks = 2131820608;

    public static final int clear_record = 2131820609;

    public static final int clear_transfer_tasks = 2131820611;

    public static final int common_day = 2131821282;

    public static final int common_hour = 2131821283;

    public static final int common_minute = 2131821284;

    public static final int common_month = 2131821285;

    public static final int common_second = 2131821286;

    public static final int common_year = 2131821287;

    public static final int completed = 2131821288;

    public static final int confirm = 2131821289;

    public static final int confirm_change = 2131821290;

    public static final int confirm_clear_all = 2131821291;

    public static final int confirm_delete = 2131821292;

    public static final int confirm_download_not_wifi = 2131821293;

    public static final int confirm_logout = 2131821294;

    public static final int confirm_upload_not_wifi = 2131821295;

    public static final int confirm_warning_logout = 2131821296;

    public static final int content_check_id = 2131821297;

    public static final int content_check_please = 2131821298;

    public static final int content_privacy_update = 2131821299;

    public static final int continue_transfer_tasks = 2131821300;

    public static final int currrent_phone = 2131821301;

    public static final int del_account = 2131821302;

    public static final int del_account_agree = 2131821303;

    public static final int del_account_cancel = 2131821304;

    public static final int del_account_continue = 2131821305;

    public static final int del_account_hint = 2131821306;

    public static final int del_account_hint_0 = 2131821307;

    public static final int del_account_hint_1 = 2131821308;

    public static final int del_account_lenovo = 2131821309;

    public static final int del_account_reason = 2131821310;

    public static final int del_account_reason_0 = 2131821311;

    public static final int del_account_reason_1 = 2131821312;

    public static final int del_account_reason_2 = 2131821313;

    public static final int del_account_reason_3 = 2131821314;

    public static final int del_account_reason_4 = 2131821315;

    public static final int del_account_reason_5 = 2131821316;

    public static final int del_account_reason_hint = 2131821317;

    public static final int del_account_request = 2131821318;

    public static final int del_account_sorry = 2131821319;

    public static final int del_account_sorry_0 = 2131821320;

    public static final int del_account_sorry_1 = 2131821321;

    public static final int del_account_sorry_2 = 2131821322;

    public static final int del_account_sorry_3 = 2131821323;

    public static final int del_account_sorry_4 = 2131821324;

    public static final int del_account_sorry_5 = 2131821325;

    public static final int delete_client_success = 2131821326;

    public static final int device_add = 2131821327;

    public static final int device_change = 2131821328;

    public static final int device_change_login = 2131821329;

    public static final int device_cur_login = 2131821330;

    public static final int device_getting_list = 2131821331;

    public static final int device_list = 2131821332;

    public static final int device_online = 2131821333;

    public static final int device_user_login = 2131821334;

    public static final int device_version_error = 2131821335;

    public static final int device_version_error_one = 2131821336;

    public static final int device_version_error_two = 2131821337;

    public static final int disagree = 2131821338;

    public static final int document_audio_album = 2131821339;

    public static final int document_audio_singer = 2131821340;

    public static final int document_type_doc = 2131821341;

    public static final int document_type_other = 2131821342;

    public static final int document_type_pdf = 2131821343;

    public static final int document_type_ppt = 2131821344;

    public static final int document_type_xls = 2131821345;

    public static final int download_completed = 2131821346;

    public static final int download_failed = 2131821347;

    public static final int download_original_image = 2131821348;

    public static final int downloading = 2131821349;

    public static final int error_app_not_found_to_open_file = 2131821350;

    public static final int error_delete_refuse = 2131821351;

    public static final int error_device_sn_error = 2131821352;

    public static final int error_file_using = 2131821353;

    public static final int error_json_exception = 2131821355;

    public static final int error_pvt_0 = 2131821356;

    public static final int error_share_not_allow = 2131821357;

    public static final int file_attr_name = 2131821413;

    public static final int file_attr_path = 2131821414;

    public static final int file_attr_size = 2131821415;

    public static final int file_attr_time = 2131821416;

    public static final int file_manage = 2131821417;

    public static final int file_manage_attr = 2131821418;

    public static final int file_manage_copy = 2131821419;

    public static final int file_manage_delete = 2131821420;

    public static final int file_manage_download = 2131821421;

    public static final int file_manage_more = 2131821422;

    public static final int file_manage_move = 2131821423;

    public static final int file_manage_move_in = 2131821424;

    public static final int file_manage_move_out = 2131821425;

    public static final int file_manage_new_folder = 2131821426;

    public static final int file_manage_rename = 2131821427;

    public static final int file_manage_select_more = 2131821428;

    public static final int file_manage_share = 2131821429;

    public static final int file_manage_upload = 2131821430;

    public static final int file_not_found = 2131821431;

    public static final int file_type_audio = 2131821432;

    public static final int file_type_pic = 2131821433;

    public static final int file_type_video = 2131821434;

    public static final int files_selected_by_other_app = 2131821435;

    public static final int fmt_download_original_image = 2131821436;

    public static final int fmt_time_line_day = 2131821437;

    public static final int fmt_time_line_month = 2131821438;

    public static final int format_delete_recent_record = 2131821439;

    public static final int format_delete_recent_record_all = 2131821440;

    public static final int gap_symbol = 2131821441;

    public static final int getting_file_attr = 2131821442;

    public static final int hint_new_folder = 2131821448;

    public static final int hint_please_input_pvt = 2131821449;

    public static final int hint_rename_file = 2131821450;

    public static final int hint_search_audio = 2131821451;

    public static final int hint_search_content = 2131821452;

    public static final int hint_search_doc = 2131821453;

    public static final int hint_search_pic = 2131821454;

    public static final int hint_search_video = 2131821455;

    public static final int home_ad = 2131821456;

    public static final int home_tab_add = 2131821457;

    public static final int home_tab_main = 2131821458;

    public static final int home_tab_mine = 2131821459;

    public static final int home_tab_trans = 2131821460;

    public static final int home_tool = 2131821461;

    public static final int item_title_all = 2131821463;

    public static final int item_tool_download = 2131821464;

    public static final int item_tool_pc_backup = 2131821465;

    public static final int item_tool_recent = 2131821466;

    public static final int item_tool_wechat_backup = 2131821467;

    public static final int item_type_all = 2131821468;

    public static final int item_type_all_dir = 2131821469;

    public static final int item_type_doc = 2131821470;

    public static final int item_type_pc_backup_tip = 2131821471;

    public static final int item_type_public = 2131821472;

    public static final int item_type_public_tip = 2131821473;

    public static final int item_type_safe = 2131821474;

    public static final int item_type_video = 2131821475;

    public static final int item_type_wechat = 2131821476;

    public static final int know = 2131821479;

    public static final int loading = 2131821481;

    public static final int loading_logoff = 2131821482;

    public static final int loading_logout = 2131821483;

    public static final int logoff_device_success = 2131821484;

    public static final int m2m_not_available = 2131821485;

    public static final int media_timeline = 2131821506;

    public static final int mine_about = 2131821507;

    public static final int mine_device_manage = 2131821508;

    public static final int mine_user_manage = 2131821509;

    public static final int modify_succeed = 2131821510;

    public static final int nav_tab_backup = 2131821546;

    public static final int nav_tab_open = 2131821547;

    public static final int network_not_available = 2131821548;

    public static final int new_folder_success = 2131821549;

    public static final int operate_failed = 2131821550;

    public static final int panel_hint_select_file = 2131821551;

    public static final int panel_select_all = 2131821552;

    public static final int panel_select_none = 2131821553;

    public static final int panel_selected_item = 2131821554;

    public static final int permission_denied = 2131821560;

    public static final int permission_denied_camera = 2131821561;

    public static final int permission_denied_storage = 2131821562;

    public static final int please_input_pvt = 2131821563;

    public static final int please_login_first = 2131821564;

    public static final int please_login_with_admin = 2131821565;

    public static final int pre_bind_success = 2131821566;

    public static final int pre_loading_bind = 2131821567;

    public static final int pre_qr_json_failed = 2131821568;

    public static final int pre_qr_scan_failed = 2131821569;

    public static final int pre_scan_selected_path = 2131821570;

    public static final int pre_scan_text = 2131821571;

    public static final int pre_select_from_pic = 2131821572;

    public static final int pre_start_user = 2131821573;

    public static final int press_again_to_exit = 2131821574;

    public static final int pull_down_to_refresh_pull_label = 2131821575;

    public static final int pull_down_to_refresh_refreshing_label = 2131821576;

    public static final int pull_down_to_refresh_release_label = 2131821577;

    public static final int pull_up_to_refresh_pull_label = 2131821578;

    public static final int pull_up_to_refresh_refreshing_completed = 2131821579;

    public static final int pull_up_to_refresh_release_label = 2131821580;

    public static final int pvt_contains_empty = 2131821581;

    public static final int rename_file_success = 2131821582;

    public static final int renaming_file = 2131821583;

    public static final int request_connection_refused = 2131821584;

    public static final int request_error_json_exception = 2131821585;

    public static final int retry_failed_tasks = 2131821586;

    public static final int search_please_input_content = 2131821588;

    public static final int search_please_input_more = 2131821589;

    public static final int search_result = 2131821590;

    public static final int searching_file = 2131821591;

    public static final int select_max_hint = 2131821592;

    public static final int select_min_hint = 2131821593;

    public static final int setting_success = 2131821594;

    public static final int share_select_user = 2131821595;

    public static final int standard = 2131821596;

    public static final int stop_transfer_tasks = 2131821598;

    public static final int sure_bind_device = 2131821599;

    public static final int sync_file_name = 2131821600;

    public static final int tail_file_attr_size_bytes = 2131821601;

    public static final int text_desc_checked = 2131821602;

    public static final int text_desc_more_opt = 2131821603;

    public static final int text_desc_off = 2131821604;

    public static final int text_desc_on_off = 2131821605;

    public static final int text_desc_qa = 2131821606;

    public static final int text_desc_title_back = 2131821607;

    public static final int text_desc_title_sort = 2131821608;

    public static final int text_desc_trans_opt = 2131821609;

    public static final int text_desc_upload_opt = 2131821610;

    public static final int text_description_image = 2131821611;

    public static final int text_privacy_read = 2131821612;

    public static final int text_privacy_read_no = 2131821613;

    public static final int time_title = 2131821614;

    public static final int tip1_invalid_code = 2131821615;

    public static final int tip1_invite_limit = 2131821616;

    public static final int tip_add_upload_task_success = 2131821617;

    public static final int tip_backup_enable_wx = 2131821618;

    public static final int tip_cancel_transfer_task = 2131821619;

    public static final int tip_captcha_error = 2131821620;

    public static final int tip_clear_failed = 2131821621;

    public static final int tip_clear_success = 2131821622;

    public static final int tip_closing_plugin = 2131821623;

    public static final int tip_code_device = 2131821624;

    public static final int tip_code_time = 2131821625;

    public static final int tip_confirm_add_user = 2131821626;

    public static final int tip_delete_file = 2131821627;

    public static final int tip_delete_success = 2131821628;

    public static final int tip_device_bind_other = 2131821629;

    public static final int tip_device_bound = 2131821630;

    public static final int tip_device_not_found = 2131821631;

    public static final int tip_device_not_register = 2131821632;

    public static final int tip_device_offline = 2131821633;

    public static final int tip_disk_space_failure = 2131821634;

    public static final int tip_file_exists = 2131821635;

    public static final int tip_filename_not_empty = 2131821636;

    public static final int tip_filename_not_format = 2131821637;

    public static final int tip_filename_not_start_point = 2131821638;

    public static final int tip_filename_too_long = 2131821639;

    public static final int tip_get_error = 2131821640;

    public static final int tip_identity_error = 2131821641;

    public static final int tip_invite_code_invalid = 2131821642;

    public static final int tip_invite_code_invalid1 = 2131821643;

    public static final int tip_invite_code_used = 2131821644;

    public static final int tip_login_again = 2131821645;

    public static final int tip_manage_perm_deny = 2131821646;

    public static final int tip_no_avatar = 2131821647;

    public static final int tip_open_database_error = 2131821648;

    public static final int tip_opening_plugin = 2131821649;

    public static final int tip_params_error = 2131821650;

    public static final int tip_pause_all_transfer_task = 2131821651;

    public static final int tip_pvt_checking = 2131821652;

    public static final int tip_pvt_error = 2131821653;

    public static final int tip_pvt_limit = 2131821654;

    public static final int tip_pvt_setting = 2131821655;

    public static final int tip_query_database_error = 2131821656;

    public static final int tip_remove_backup_root = 2131821657;

    public static final int tip_remove_backup_root_failed = 2131821658;

    public static final int tip_remove_backup_root_success = 2131821659;

    public static final int tip_rename_file = 2131821660;

    public static final int tip_rename_file_failed = 2131821661;

    public static final int tip_request_failed = 2131821662;

    public static final int tip_request_timeout = 2131821663;

    public static final int tip_reset_pvt_success = 2131821664;

    public static final int tip_resume_all_transfer_task = 2131821665;

    public static final int tip_safebox_account_check_failed = 2131821666;

    public static final int tip_safebox_account_not_same = 2131821667;

    public static final int tip_select_file = 2131821668;

    public static final int tip_server_space_insufficient = 2131821669;

    public static final int tip_start_download = 2131821670;

    public static final int tip_start_move_safe = 2131821671;

    public static final int tip_unbind_device = 2131821672;

    public static final int tip_use_wifi_update = 2131821673;

    public static final int tip_use_wifi_upload = 2131821674;

    public static final int tip_user_already_exists = 2131821675;

    public static final int tip_user_no_exist = 2131821676;

    public static final int tip_user_not_login = 2131821677;

    public static final int tips = 2131821678;

    public static final int tips_audio_loading_failed = 2131821679;

    public static final int tips_bind_refused = 2131821680;

    public static final int tips_change_device = 2131821681;

    public static final int tips_check_sign = 2131821682;

    public static final int tips_clear_success = 2131821683;

    public static final int tips_client_refuse_delete = 2131821684;

    public static final int tips_delete_client = 2131821685;

    public static final int tips_device_stop_connect = 2131821686;

    public static final int tips_disk_space_not_enough = 2131821687;

    public static final int tips_download_big_file = 2131821688;

    public static final int tips_download_video = 2131821689;

    public static final int tips_file_cannot_use = 2131821690;

    public static final int tips_file_loading_failed = 2131821691;

    public static final int tips_file_manage_delete = 2131821692;

    public static final int tips_file_manage_move = 2131821693;

    public static final int tips_file_manage_refuse_delete = 2131821694;

    public static final int tips_file_manage_refuse_move = 2131821695;

    public static final int tips_get_pin_code = 2131821696;

    public static final int tips_low_power = 2131821697;

    public static final int tips_modify_device_name = 2131821698;

    public static final int tips_no_sd_card = 2131821699;

    public static final int tips_privacy_update = 2131821700;

    public static final int tips_read_privacy = 2131821701;

    public static final int tips_record_empty = 2131821702;

    public static final int tips_remove_backup_root = 2131821703;

    public static final int tips_request_camera = 2131821704;

    public static final int tips_request_camera_content = 2131821705;

    public static final int tips_safe_box_check = 2131821706;

    public static final int tips_safe_box_first = 2131821707;

    public static final int tips_safe_box_reset = 2131821708;

    public static final int tips_safe_box_wechat = 2131821709;

    public static final int tips_safe_box_wechat_upload = 2131821710;

    public static final int tips_select_terminal = 2131821711;

    public static final int tips_server_client_logout = 2131821712;

    public static final int tips_unbind_user_success = 2131821713;

    public static final int tips_update_name = 2131821714;

    public static final int tips_update_terminal_name = 2131821715;

    public static final int tips_upgrade_trans = 2131821716;

    public static final int tips_user_delete = 2131821717;

    public static final int title_1 = 2131821718;

    public static final int title_about = 2131821719;

    public static final int title_about_copy_right = 2131821720;

    public static final int title_backup_setting = 2131821721;

    public static final int title_check_id = 2131821722;

    public static final int title_cmd_duration_sort = 2131821723;

    public static final int title_cmd_name_sort = 2131821724;

    public static final int title_cmd_safebox_trans = 2131821725;

    public static final int title_cmd_space_sort = 2131821726;

    public static final int title_cmd_time_sort = 2131821727;

    public static final int title_cmd_trans = 2131821728;

    public static final int title_delete_client = 2131821729;

    public static final int title_delete_client_all = 2131821730;

    public static final int title_delete_client_cur = 2131821731;

    public static final int title_delete_data = 2131821732;

    public static final int title_delete_data_cur = 2131821733;

    public static final int title_delete_file = 2131821734;

    public static final int title_file_manage_tip1 = 2131821735;

    public static final int title_file_manage_tip2 = 2131821736;

    public static final int title_login_out = 2131821737;

    public static final int title_login_out_cur = 2131821738;

    public static final int title_remove_backup_root = 2131821739;

    public static final int title_select_file = 2131821740;

    public static final int title_trans_move = 2131821741;

    public static final int title_update_name = 2131821742;

    public static final int tool_about_user_experience = 2131821743;

    public static final int tool_app_setting = 2131821744;

    public static final int trans_decoding_exception = 2131821745;

    public static final int trans_io_exception = 2131821746;

    public static final int trans_local_space_insufficient = 2131821747;

    public static final int trans_server_space_insufficient = 2131821748;

    public static final int trans_socket_timeout = 2131821749;

    public static final int trans_touch_file_failed = 2131821750;

    public static final int trans_unknown_exception = 2131821751;

    public static final int trans_wifi_connect_break = 2131821752;

    public static final int transforming = 2131821753;

    public static final int tv_close = 2131821754;

    public static final int tv_defScale = 2131821755;

    public static final int tv_del_xjy_confirm = 2131821756;

    public static final int tv_del_xjy_hint = 2131821757;

    public static final int tv_del_xjy_ing = 2131821758;

    public static final int tv_del_xjy_request = 2131821759;

    public static final int tv_del_xjy_success = 2131821760;

    public static final int tv_file_name = 2131821761;

    public static final int tv_i_know = 2131821762;

    public static final int tv_i_know_le = 2131821763;

    public static final int tv_item = 2131821764;

    public static final int tv_load = 2131821765;

    public static final int tv_permission_camera = 2131821766;

    public static final int tv_permission_hint = 2131821767;

    public static final int tv_permission_install = 2131821768;

    public static final int tv_permission_storage = 2131821769;

    public static final int tv_scale = 2131821770;

    public static final int tv_time = 2131821771;

    public static final int tv_title = 2131821772;

    public static final int tv_title_player = 2131821773;

    public static final int tv_unvip = 2131821774;

    public static final int tv_vip = 2131821775;

    public static final int tv_vip_expire = 2131821776;

    public static final int tv_vip_expire_1 = 2131821777;

    public static final int tv_vip_expire_content = 2131821778;

    public static final int tv_vip_expire_title = 2131821779;

    public static final int txt_100_percent = 2131821780;

    public static final int txt_1970 = 2131821781;

    public static final int txt_about_copy_right = 2131821782;

    public static final int txt_about_licenses = 2131821783;

    public static final int txt_about_open_licenses = 2131821784;

    public static final int txt_about_privacy_policy = 2131821785;

    public static final int txt_about_user_experience = 2131821786;

    public static final int txt_account_auth = 2131821787;

    public static final int txt_account_icon = 2131821788;

    public static final int txt_account_logout = 2131821789;

    public static final int txt_account_logout_xjy = 2131821790;

    public static final int txt_admin = 2131821791;

    public static final int txt_all_device = 2131821792;

    public static final int txt_app_cur_version = 2131821793;

    public static final int txt_app_downloading = 2131821794;

    public static final int txt_app_go_upgrade = 2131821795;

    public static final int txt_app_md5_error = 2131821796;

    public static final int txt_app_setting_clean_cash = 2131821797;

    public static final int txt_app_setting_feedback = 2131821798;

    public static final int txt_app_setting_style_trans = 2131821799;

    public static final int txt_app_setting_switch_backup = 2131821800;

    public static final int txt_app_setting_switch_permission = 2131821801;

    public static final int txt_app_setting_switch_privacy = 2131821802;

    public static final int txt_app_setting_update = 2131821803;

    public static final int txt_app_update = 2131821804;

    public static final int txt_app_update_fail = 2131821805;

    public static final int txt_app_ver_have_new = 2131821806;

    public static final int txt_audio_end = 2131821807;

    public static final int txt_back = 2131821808;

    public static final int txt_backup_audio = 2131821809;

    public static final int txt_backup_doc = 2131821810;

    public static final int txt_backup_ing = 2131821811;

    public static final int txt_backup_no_network = 2131821812;

    public static final int txt_backup_no_wifi = 2131821813;

    public static final int txt_backup_now = 2131821814;

    public static final int txt_backup_other = 2131821815;

    public static final int txt_backup_pic = 2131821816;

    public static final int txt_backup_video = 2131821817;

    public static final int txt_box_pvt = 2131821818;

    public static final int txt_camera = 2131821819;

    public static final int txt_cancel = 2131821820;

    public static final int txt_check_app_update = 2131821821;

    public static final int txt_check_once = 2131821822;

    public static final int txt_choice = 2131821823;

    public static final int txt_clear_search_record = 2131821824;

    public static final int txt_confirm_new_pvt = 2131821825;

    public static final int txt_confirm_pvt = 2131821826;

    public static final int txt_continue = 2131821827;

    public static final int txt_copy_right_version = 2131821828;

    public static final int txt_delete = 2131821829;

    public static final int txt_delete_client = 2131821830;

    public static final int txt_delete_data = 2131821831;

    public static final int txt_deleting = 2131821832;

    public static final int txt_device_name_info = 2131821833;

    public static final int txt_device_scan_bind = 2131821834;

    public static final int txt_device_trans_info = 2131821835;

    public static final int txt_download_open = 2131821836;

    public static final int txt_download_success = 2131821837;

    public static final int txt_empty_audio = 2131821838;

    public static final int txt_empty_doc = 2131821839;

    public static final int txt_empty_download = 2131821840;

    public static final int txt_empty_file_list = 2131821841;

    public static final int txt_empty_pc_backup = 2131821842;

    public static final int txt_empty_pc_share = 2131821843;

    public static final int txt_empty_phone = 2131821844;

    public static final int txt_empty_phone_backup = 2131821845;

    public static final int txt_empty_pic = 2131821846;

    public static final int txt_empty_recent = 2131821847;

    public static final int txt_empty_safe_box = 2131821848;

    public static final int txt_empty_search_no_result = 2131821849;

    public static final int txt_empty_trans_list = 2131821850;

    public static final int txt_empty_video = 2131821851;

    public static final int txt_empty_wechat_all = 2131821852;

    public static final int txt_empty_wechat_doc = 2131821853;

    public static final int txt_empty_wechat_more = 2131821854;

    public static final int txt_empty_wechat_pic = 2131821855;

    public static final int txt_empty_wechat_video = 2131821856;

    public static final int txt_failed = 2131821857;

    public static final int txt_file = 2131821858;

    public static final int txt_guide_db_file_btn = 2131821859;

    public static final int txt_guide_pc_backup_root = 2131821860;

    public static final int txt_guide_pc_share = 2131821861;

    public static final int txt_guide_phone_backup = 2131821862;

    public static final int txt_guide_photo_backup = 2131821863;

    public static final int txt_guide_safe_box = 2131821864;

    public static final int txt_guide_upload_btn = 2131821865;

    public static final int txt_has_logout = 2131821866;

    public static final int txt_input_new_pvt = 2131821867;

    public static final int txt_input_pin_no = 2131821868;

    public static final int txt_input_pvt = 2131821869;

    public static final int txt_install_app = 2131821870;

    public static final int txt_invite_code_tips = 2131821871;

    public static final int txt_lenovo_id = 2131821872;

    public static final int txt_login_out = 2131821873;

    public static final int txt_login_tips1 = 2131821874;

    public static final int txt_logoff_tips = 2131821875;

    public static final int txt_logoff_tips1 = 2131821876;

    public static final int txt_logoff_tips2 = 2131821877;

    public static final int txt_logout_app = 2131821878;

    public static final int txt_logout_user = 2131821879;

    public static final int txt_month = 2131821880;

    public static final int txt_mor_file = 2131821881;

    public static final int txt_my_backup = 2131821882;

    public static final int txt_my_upload = 2131821883;

    public static final int txt_new_version = 2131821884;

    public static final int txt_no = 2131821885;

    public static final int txt_no_device = 2131821886;

    public static final int txt_no_user = 2131821887;

    public static final int txt_normal_login_tips1 = 2131821888;

    public static final int txt_normal_login_tips2 = 2131821889;

    public static final int txt_normal_login_tips3 = 2131821890;

    public static final int txt_normal_login_tips4 = 2131821891;

    public static final int txt_normal_login_tips5 = 2131821892;

    public static final int txt_normal_user = 2131821893;

    public static final int txt_pc_offline = 2131821894;

    public static final int txt_pc_sid_invalid = 2131821895;

    public static final int txt_people = 2131821896;

    public static final int txt_pre_box_init_no = 2131821897;

    public static final int txt_pre_invite_code = 2131821898;

    public static final int txt_privacy_content = 2131821899;

    public static final int txt_privacy_continue = 2131821900;

    public static final int txt_privacy_link_title = 2131821901;

    public static final int txt_privacy_title = 2131821902;

    public static final int txt_recent_audio = 2131821903;

    public static final int txt_recent_backup = 2131821904;

    public static final int txt_recent_doc = 2131821905;

    public static final int txt_reset = 2131821906;

    public static final int txt_revoke = 2131821907;

    public static final int txt_revoke_content = 2131821908;

    public static final int txt_revoke_title = 2131821909;

    public static final int txt_safe_pvt_format = 2131821910;

    public static final int txt_safe_pvt_special = 2131821911;

    public static final int txt_save = 2131821912;

    public static final int txt_search_hint = 2131821913;

    public static final int txt_select_audio_backup_dir = 2131821914;

    public static final int txt_select_check_device = 2131821915;

    public static final int txt_select_doc_backup_dir = 2131821916;

    public static final int txt_select_from_photo = 2131821917;

    public static final int txt_select_photo_backup_dir = 2131821918;

    public static final int txt_select_video_backup_dir = 2131821919;

    public static final int txt_setting = 2131821920;

    public static final int txt_share_qr_tip = 2131821921;

    public static final int txt_stop = 2131821922;

    public static final int txt_stopped = 2131821923;

    public static final int txt_sure_clean_cash = 2131821924;

    public static final int txt_terminal_name = 2131821925;

    public static final int txt_test_filename = 2131821926;

    public static final int txt_think_later = 2131821927;

    public static final int txt_tool_add_user = 2131821928;

    public static final int txt_try_again = 2131821929;

    public static final int txt_try_use_backup = 2131821930;

    public static final int txt_unknow_album = 2131821931;

    public static final int txt_unknow_artist = 2131821932;

    public static final int txt_upgrade = 2131821933;

    public static final int txt_upgrade_version = 2131821934;

    public static final int txt_upload_phone_backup = 2131821935;

    public static final int txt_upload_public = 2131821936;

    public static final int txt_upload_safebox = 2131821937;

    public static final int txt_wakeup_tip1 = 2131821938;

    public static final int txt_wakeup_tip2 = 2131821939;

    public static final int txt_welcome_tip1 = 2131821940;

    public static final int txt_welcome_use = 2131821941;

    public static final int txt_yes = 2131821942;

    public static final int unknown_photo_date = 2131821943;

    public static final int upgrade_app_now = 2131821944;

    public static final int upgrade_next_time = 2131821945;

    public static final int upload_completed = 2131821946;

    public static final int upload_failed = 2131821947;

    public static final int upload_select_file_type = 2131821948;

    public static final int upload_select_space = 2131821949;

    public static final int upload_type_other = 2131821950;

    public static final int upload_type_qr = 2131821951;

    public static final int uploading = 2131821952;

    public static final int video_loading_failed = 2131821953;

    public static final int video_replay = 2131821954;

    public static final int video_restart = 2131821955;

    public static final int waiting = 2131821956;

    public static final int warning_logout = 2131821957;

    public static final int wechat_backup_cache = 2131821958;

    public static final int wechat_backup_doc = 2131821959;

    public static final int wechat_backup_other = 2131821960;

    public static final int wechat_backup_pic = 2131821961;

    public static final int wechat_backup_setting = 2131821962;

    public static final int wechat_backup_tips = 2131821963;

    public static final int wechat_backup_video = 2131821964;

    public static final int wechat_backup_wifi_desc = 2131821965;
  }

  public static final class style {
    private style() {}

    public static final int AnimAlphaEnterAndExit = 2131886083;

    public static final int AppTheme = 2131886089;

    public static final int BannerDefaultStyle = 2131886090;

    public static final int BaseDialogStyle = 2131886311;

    public static final int BottomAnimStyle = 2131886312;

    public static final int IOSAnimStyle = 2131886351;

    public static final int LeftAnimStyle = 2131886352;

    public static final int LenovoDialogTheme = 2131886353;

    public static final int MyEditText = 2131886365;

    public static final int RightAnimStyle = 2131886382;

    public static final int ScaleAnimStyle = 2131886400;

    public static final int Theme_AppCompat_Full = 2131886536;

    public static final int Theme_AppCompat_Translucent = 2131886545;

    public static final int TopAnimStyle = 2131886650;

    public static final int dialog = 2131886891;

    public static final int jz_popup_toast_anim = 2131886892;

    public static final int jz_style_dialog_progress = 2131886893;

    public static final int lenovo_switch_btn_style = 2131886894;

    public static final int popwin_anim_style = 2131886896;

    public static final int relay_list_content_style = 2131886897;

    public static final int text_list_start_style = 2131886898;

    public static final int view_list_end_icon_turn_style = 2131886899;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] AnimCircleProgressBar = new int[] { 2130772715, 2130772716, 2130772717, 2130772718, 2130772719, 2130772720, 2130772721, 2130772722, 2130772723, 2130772724, 2130772725, 2130772726, 2130772727 };

    public static final int AnimCircleProgressBar_mlpb_arrow_height = 0;

    public static final int AnimCircleProgressBar_mlpb_arrow_width = 1;

    public static final int AnimCircleProgressBar_mlpb_background_color = 2;

    public static final int AnimCircleProgressBar_mlpb_enable_circle_background = 3;

    public static final int AnimCircleProgressBar_mlpb_inner_radius = 4;

    public static final int AnimCircleProgressBar_mlpb_max = 5;

    public static final int AnimCircleProgressBar_mlpb_progress = 6;

    public static final int AnimCircleProgressBar_mlpb_progress_color = 7;

    public static final int AnimCircleProgressBar_mlpb_progress_stoke_width = 8;

    public static final int AnimCircleProgressBar_mlpb_progress_text_color = 9;

    public static final int AnimCircleProgressBar_mlpb_progress_text_size = 10;

    public static final int AnimCircleProgressBar_mlpb_progress_text_visibility = 11;

    public static final int AnimCircleProgressBar_mlpb_show_arrow = 12;

    public static final int[] BGABanner = new int[] { 16843037, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065 };

    public static final int BGABanner_android_scaleType = 0;

    public static final int BGABanner_banner_aspectRatio = 1;

    public static final int BGABanner_banner_contentBottomMargin = 2;

    public static final int BGABanner_banner_indicatorGravity = 3;

    public static final int BGABanner_banner_isNeedShowIndicatorOnOnlyOnePage = 4;

    public static final int BGABanner_banner_isNumberIndicator = 5;

    public static final int BGABanner_banner_numberIndicatorBackground = 6;

    public static final int BGABanner_banner_numberIndicatorTextColor = 7;

    public static final int BGABanner_banner_numberIndicatorTextSize = 8;

    public static final int BGABanner_banner_pageChangeDuration = 9;

    public static final int BGABanner_banner_placeholderDrawable = 10;

    public static final int BGABanner_banner_pointAutoPlayAble = 11;

    public static final int BGABanner_banner_pointAutoPlayInterval = 12;

    public static final int BGABanner_banner_pointContainerBackground = 13;

    public static final int BGABanner_banner_pointContainerLeftRightPadding = 14;

    public static final int BGABanner_banner_pointDrawable = 15;

    public static final int BGABanner_banner_pointLeftRightMargin = 16;

    public static final int BGABanner_banner_pointTopBottomMargin = 17;

    public static final int BGABanner_banner_tipTextColor = 18;

    public static final int BGABanner_banner_tipTextSize = 19;

    public static final int BGABanner_banner_transitionEffect = 20;

    public static final int[] ButtonBarContainerTheme = new int[] { 2130772708, 2130772709 };

    public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;

    public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;

    public static final int[] CircleImageView = new int[] { 2130772159, 2130772160, 2130772161, 2130772162 };

    public static final int CircleImageView_civ_border_color = 0;

    public static final int CircleImageView_civ_border_overlay = 1;

    public static final int CircleImageView_civ_border_width = 2;

    public static final int CircleImageView_civ_fill_color = 3;

    public static final int[] CircleProgressView = new int[] { 2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258, 2130772259, 2130772260, 2130772261, 2130772262, 2130772263, 2130772264, 2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270, 2130772271, 2130772272 };

    public static final int CircleProgressView_cpv_innerBackgroundColor = 0;

    public static final int CircleProgressView_cpv_innerPadding = 1;

    public static final int CircleProgressView_cpv_innerProgressColor = 2;

    public static final int CircleProgressView_cpv_outerColor = 3;

    public static final int CircleProgressView_cpv_outerSize = 4;

    public static final int CircleProgressView_cpv_progressNormalColor = 5;

    public static final int CircleProgressView_cpv_progressNormalSize = 6;

    public static final int CircleProgressView_cpv_progressReachColor = 7;

    public static final int CircleProgressView_cpv_progressReachSize = 8;

    public static final int CircleProgressView_cpv_progressStartArc = 9;

    public static final int CircleProgressView_cpv_progressStyle = 10;

    public static final int CircleProgressView_cpv_progressTextColor = 11;

    public static final int CircleProgressView_cpv_progressTextOffset = 12;

    public static final int CircleProgressView_cpv_progressTextPrefix = 13;

    public static final int CircleProgressView_cpv_progressTextSize = 14;

    public static final int CircleProgressView_cpv_progressTextSkewX = 15;

    public static final int CircleProgressView_cpv_progressTextSuffix = 16;

    public static final int CircleProgressView_cpv_progressTextVisible = 17;

    public static final int CircleProgressView_cpv_radius = 18;

    public static final int CircleProgressView_cpv_reachCapRound = 19;

    public static final int[] CircleStateProgressStyle = new int[] { 2130771968, 2130772072, 2130772084, 2130772311, 2130772312, 2130772315, 2130772316, 2130772318, 2130772319, 2130772322, 2130772325, 2130772326, 2130772844, 2130772845, 2130772846, 2130772889, 2130772890, 2130772944, 2130773006, 2130773030, 2130773037, 2130773038, 2130773041 };

    public static final int CircleStateProgressStyle_MaxProgress = 0;

    public static final int CircleStateProgressStyle_baseColor = 1;

    public static final int CircleStateProgressStyle_bordWidth = 2;

    public static final int CircleStateProgressStyle_drawableBottomTint = 3;

    public static final int CircleStateProgressStyle_drawableBottomTintMode = 4;

    public static final int CircleStateProgressStyle_drawableLeftTint = 5;

    public static final int CircleStateProgressStyle_drawableLeftTintMode = 6;

    public static final int CircleStateProgressStyle_drawableRightTint = 7;

    public static final int CircleStateProgressStyle_drawableRightTintMode = 8;

    public static final int CircleStateProgressStyle_drawableTint = 9;

    public static final int CircleStateProgressStyle_drawableTopTint = 10;

    public static final int CircleStateProgressStyle_drawableTopTintMode = 11;

    public static final int CircleStateProgressStyle_primaryColor = 12;

    public static final int CircleStateProgressStyle_primaryStartAngle = 13;

    public static final int CircleStateProgressStyle_profressStyle = 14;

    public static final int CircleStateProgressStyle_secondaryColor = 15;

    public static final int CircleStateProgressStyle_secondaryStartAngle = 16;

    public static final int CircleStateProgressStyle_stateShow = 17;

    public static final int CircleStateProgressStyle_text = 18;

    public static final int CircleStateProgressStyle_textColor = 19;

    public static final int CircleStateProgressStyle_textShow = 20;

    public static final int CircleStateProgressStyle_textSize = 21;

    public static final int CircleStateProgressStyle_themeColorSecondary = 22;

    public static final int[] ClipViewLayout = new int[] { 2130772165, 2130772166, 2130772665 };

    public static final int ClipViewLayout_clipBorderWidth = 0;

    public static final int ClipViewLayout_clipType = 1;

    public static final int ClipViewLayout_mHorizontalPadding = 2;

    public static final int[] CommonTabLayout = new int[] { 2130773078, 2130773079, 2130773080, 2130773081, 2130773082, 2130773083, 2130773084, 2130773085, 2130773086, 2130773087, 2130773088, 2130773089, 2130773090, 2130773091, 2130773092, 2130773093, 2130773094, 2130773095, 2130773096, 2130773097, 2130773098, 2130773100, 2130773101, 2130773102, 2130773103, 2130773104, 2130773105, 2130773106, 2130773107, 2130773108, 2130773109, 2130773110 };

    public static final int CommonTabLayout_tl_divider_color = 0;

    public static final int CommonTabLayout_tl_divider_padding = 1;

    public static final int CommonTabLayout_tl_divider_width = 2;

    public static final int CommonTabLayout_tl_iconGravity = 3;

    public static final int CommonTabLayout_tl_iconHeight = 4;

    public static final int CommonTabLayout_tl_iconMargin = 5;

    public static final int CommonTabLayout_tl_iconVisible = 6;

    public static final int CommonTabLayout_tl_iconWidth = 7;

    public static final int CommonTabLayout_tl_indicator_anim_duration = 8;

    public static final int CommonTabLayout_tl_indicator_anim_enable = 9;

    public static final int CommonTabLayout_tl_indicator_bounce_enable = 10;

    public static final int CommonTabLayout_tl_indicator_color = 11;

    public static final int CommonTabLayout_tl_indicator_corner_radius = 12;

    public static final int CommonTabLayout_tl_indicator_gravity = 13;

    public static final int CommonTabLayout_tl_indicator_height = 14;

    public static final int CommonTabLayout_tl_indicator_margin_bottom = 15;

    public static final int CommonTabLayout_tl_indicator_margin_left = 16;

    public static final int CommonTabLayout_tl_indicator_margin_right = 17;

    public static final int CommonTabLayout_tl_indicator_margin_top = 18;

    public static final int CommonTabLayout_tl_indicator_style = 19;

    public static final int CommonTabLayout_tl_indicator_width = 20;

    public static final int CommonTabLayout_tl_tab_padding = 21;

    public static final int CommonTabLayout_tl_tab_space_equal = 22;

    public static final int CommonTabLayout_tl_tab_width = 23;

    public static final int CommonTabLayout_tl_textAllCaps = 24;

    public static final int CommonTabLayout_tl_textBold = 25;

    public static final int CommonTabLayout_tl_textSelectColor = 26;

    public static final int CommonTabLayout_tl_textUnselectColor = 27;

    public static final int CommonTabLayout_tl_textsize = 28;

    public static final int CommonTabLayout_tl_underline_color = 29;

    public static final int CommonTabLayout_tl_underline_gravity = 30;

    public static final int CommonTabLayout_tl_underline_height = 31;

    public static final int[] EllipsizeTextView = new int[] { 2130772337, 2130772338 };

    public static final int EllipsizeTextView_ellipsize_index = 0;

    public static final int EllipsizeTextView_ellipsize_text = 1;

    public static final int[] FlingLayout = new int[] { 2130772797 };

    public static final int FlingLayout_orientation = 0;

    public static final int[] Fp_ShadowLayout = new int[] { 2130772417, 2130772418, 2130772419, 2130772420, 2130772421, 2130772422 };

    public static final int Fp_ShadowLayout_fp_round_corner = 0;

    public static final int Fp_ShadowLayout_fp_shadowColor = 1;

    public static final int Fp_ShadowLayout_fp_shadowRadius = 2;

    public static final int Fp_ShadowLayout_fp_shadowRoundRadius = 3;

    public static final int Fp_ShadowLayout_fp_shadowShape = 4;

    public static final int Fp_ShadowLayout_fp_shadowSide = 5;

    public static final int[] MsgView = new int[] { 2130772773, 2130772774, 2130772775, 2130772776, 2130772777, 2130772778 };

    public static final int MsgView_mv_backgroundColor = 0;

    public static final int MsgView_mv_cornerRadius = 1;

    public static final int MsgView_mv_isRadiusHalfHeight = 2;

    public static final int MsgView_mv_isWidthHeightEqual = 3;

    public static final int MsgView_mv_strokeColor = 4;

    public static final int MsgView_mv_strokeWidth = 5;

    public static final int[] RoundImageView = new int[] { 2130772156, 2130772853 };

    public static final int RoundImageView_circle = 0;

    public static final int RoundImageView_radius = 1;

    public static final int[] SegmentTabLayout = new int[] { 2130773075, 2130773076, 2130773077, 2130773078, 2130773079, 2130773080, 2130773086, 2130773087, 2130773088, 2130773089, 2130773090, 2130773092, 2130773093, 2130773094, 2130773095, 2130773096, 2130773100, 2130773101, 2130773102, 2130773103, 2130773104, 2130773105, 2130773106, 2130773107 };

    public static final int SegmentTabLayout_tl_bar_color = 0;

    public static final int SegmentTabLayout_tl_bar_stroke_color = 1;

    public static final int SegmentTabLayout_tl_bar_stroke_width = 2;

    public static final int SegmentTabLayout_tl_divider_color = 3;

    public static final int SegmentTabLayout_tl_divider_padding = 4;

    public static final int SegmentTabLayout_tl_divider_width = 5;

    public static final int SegmentTabLayout_tl_indicator_anim_duration = 6;

    public static final int SegmentTabLayout_tl_indicator_anim_enable = 7;

    public static final int SegmentTabLayout_tl_indicator_bounce_enable = 8;

    public static final int SegmentTabLayout_tl_indicator_color = 9;

    public static final int SegmentTabLayout_tl_indicator_corner_radius = 10;

    public static final int SegmentTabLayout_tl_indicator_height = 11;

    public static final int SegmentTabLayout_tl_indicator_margin_bottom = 12;

    public static final int SegmentTabLayout_tl_indicator_margin_left = 13;

    public static final int SegmentTabLayout_tl_indicator_margin_right = 14;

    public static final int SegmentTabLayout_tl_indicator_margin_top = 15;

    public static final int SegmentTabLayout_tl_tab_padding = 16;

    public static final int SegmentTabLayout_tl_tab_space_equal = 17;

    public static final int SegmentTabLayout_tl_tab_width = 18;

    public static final int SegmentTabLayout_tl_textAllCaps = 19;

    public static final int SegmentTabLayout_tl_textBold = 20;

    public static final int SegmentTabLayout_tl_textSelectColor = 21;

    public static final int SegmentTabLayout_tl_textUnselectColor = 22;

    public static final int SegmentTabLayout_tl_textsize = 23;

    public static final int[] SlidingTabLayout = new int[] { 2130773078, 2130773079, 2130773080, 2130773089, 2130773090, 2130773091, 2130773092, 2130773093, 2130773094, 2130773095, 2130773096, 2130773097, 2130773098, 2130773099, 2130773100, 2130773101, 2130773102, 2130773103, 2130773104, 2130773105, 2130773106, 2130773107, 2130773108, 2130773109, 2130773110 };

    public static final int SlidingTabLayout_tl_divider_color = 0;

    public static final int SlidingTabLayout_tl_divider_padding = 1;

    public static final int SlidingTabLayout_tl_divider_width = 2;

    public static final int SlidingTabLayout_tl_indicator_color = 3;

    public static final int SlidingTabLayout_tl_indicator_corner_radius = 4;

    public static final int SlidingTabLayout_tl_indicator_gravity = 5;

    public static final int SlidingTabLayout_tl_indicator_height = 6;

    public static final int SlidingTabLayout_tl_indicator_margin_bottom = 7;

    public static final int SlidingTabLayout_tl_indicator_margin_left = 8;

    public static final int SlidingTabLayout_tl_indicator_margin_right = 9;

    public static final int SlidingTabLayout_tl_indicator_margin_top = 10;

    public static final int SlidingTabLayout_tl_indicator_style = 11;

    public static final int SlidingTabLayout_tl_indicator_width = 12;

    public static final int SlidingTabLayout_tl_indicator_width_equal_title = 13;

    public static final int SlidingTabLayout_tl_tab_padding = 14;

    public static final int SlidingTabLayout_tl_tab_space_equal = 15;

    public static final int SlidingTabLayout_tl_tab_width = 16;

    public static final int SlidingTabLayout_tl_textAllCaps = 17;

    public static final int SlidingTabLayout_tl_textBold = 18;

    public static final int SlidingTabLayout_tl_textSelectColor = 19;

    public static final int SlidingTabLayout_tl_textUnselectColor = 20;

    public static final int SlidingTabLayout_tl_textsize = 21;

    public static final int SlidingTabLayout_tl_underline_color = 22;

    public static final int SlidingTabLayout_tl_underline_gravity = 23;

    public static final int SlidingTabLayout_tl_underline_height = 24;
  }

  public static final class xml {
    private xml() {}

    public static final int accessibility_service_config = 2132017152;

    public static final int download_file_path = 2132017153;

    public static final int network_security_config = 2132017155;
  }
}
