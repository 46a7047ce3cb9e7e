/*
 * Builds and configures a MagicIndicator tab strip for a ViewPager or ViewPager2 from a list of
 * page beans, choosing one of eight title-and-indicator layouts by an integer type. A constructor
 * stores the pager and page list through init, and setters for colors, text size and loader fill
 * shared fields. attachTo then creates a CommonNavigator once, installs the adapter for the type
 * and sizes the indicator. Adapters read those shared fields as each title view is built, so
 * settings belong before attachTo, while the later color setters patch views already built. Taps
 * go to the registered listener or else switch the pager, and the static bind methods forward
 * pager scrolling back into the indicator.
 */
package net.elrenix.core.ui.indicator;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import net.elrenix.core.R;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.loader.Loader;
import net.elrenix.core.ui.indicator.title.ScalePagerTitleView;
import net.elrenix.util.DisplayUtil;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class IndicatorController {

    /**
     * Height in pixels used while navigatorHeight is still 0, as for types 0 to 3 and unknown
     * types; it is converted from 48dp once, when the class is first loaded.
     */
    public static final int defaultHeight = DisplayUtil.dp2px(48f);

    /**
     * Page beans whose titles and icons fill the tabs; stays null when init gets neither titles
     * nor pages, and then getCount of the title, adjust-title and circle adapters returns 0.
     */
    private List<ViewConfig.ViewPagerBean.PagesBean> pages;
    /**
     * Indicator colors, read when an indicator is built and again by setColors; the line and
     * bezier indicators take the whole list, the wrap indicator only its first entry.
     */
    private List<Integer> colors;
    private Activity activity;
    public MagicIndicator magicIndicator;
    private Loader loader;
    private int normalColor;
    private int selectedColor;
    /**
     * Text size in sp; -1 means unset, and applyTextSize then leaves the view's own size alone.
     */
    private int textSize = -1;
    /**
     * Height in pixels chosen by attachTo; 0 means the type set none, and getNavigatorHeight falls
     * back to defaultHeight.
     */
    private int navigatorHeight = 0;
    private ViewPager viewPager;
    private ViewPager2 viewPager2;
    /**
     * Picks the adapter in attachTo: 0 adjusted titles with a line, 1 ripple titles, 2 bezier
     * indicator, 3 wrap indicator, 4 to 7 icon layouts; other values leave the navigator without
     * an adapter.
     */
    private int indicatorType;
    /**
     * When set, takes taps over from the default page switch and also receives long presses.
     */
    private OnClickListener clickListener;
    /**
     * Created on the first attachTo and reused afterwards; the setters check it and its adapter
     * for null before touching title views.
     */
    private CommonNavigator navigator;

    /**
     * For a classic ViewPager with plain titles; init turns each title into a page bean.
     */
    public IndicatorController(Activity activity, ViewPager viewPager, String[] titles, int indicatorType) {
        this.viewPager = viewPager;
        this.init(activity, titles, null, indicatorType);
    }

    /**
     * Uses the caller's bean list as it is, so addPage later appends to that same list.
     */
    public IndicatorController(Activity activity, ViewPager viewPager, List<ViewConfig.ViewPagerBean.PagesBean> pages, int indicatorType) {
        this.viewPager = viewPager;
        this.init(activity, null, pages, indicatorType);
    }


    /**
     * ViewPager2 variant; selectPage checks viewPager2 before viewPager.
     */
    public IndicatorController(Activity activity, ViewPager2 viewPager, String[] titles, int indicatorType) {
        this.viewPager2 = viewPager;
        this.init(activity, titles, null, indicatorType);
    }

    /**
     * Returns the listener's answer, so the listener decides whether the long press is consumed;
     * with no listener it returns false and the press is left unhandled.
     */
    private boolean dispatchLongClick(View itemView, int position, View view) {
        OnClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            return clickListener.onLongClick(itemView, position);
        }
        return false;
    }

    /**
     * Wraps each title in a new bean with only the title set, keeping the order; an empty array
     * yields an empty list and so a strip with no tabs.
     */
    private List<ViewConfig.ViewPagerBean.PagesBean> createPages(String[] titles) {
        List<ViewConfig.ViewPagerBean.PagesBean> pagesBeans = new ArrayList<>();
        for (String title : titles) {
            ViewConfig.ViewPagerBean.PagesBean pagesBean = new ViewConfig.ViewPagerBean.PagesBean();
            pagesBean.setIndTitle(title);
            pagesBeans.add(pagesBean);
        }
        return pagesBeans;
    }

    private void applyScale(View view, boolean entering, float percent) {
        // Scales between 0.85 and 1.0 by percent: entering at percent 0.5 gives 0.85 + 0.075 =
        // 0.925, leaving at percent 0.5 gives 1.0 - 0.075 = 0.925, so both sides meet at the
        // midpoint.
        view.setScaleX(entering ? (0.85f + 0.14999998f * percent) : (1.0f - 0.14999998f * percent));
        view.setScaleY(entering ? (0.85f + 0.14999998f * percent) : (1.0f - 0.14999998f * percent));
    }

    /**
     * Moves whichever pager was given, checking ViewPager2 first; with neither pager present
     * nothing happens.
     */
    private void selectPage(int position) {
        if (this.viewPager2 != null) {
            this.viewPager2.setCurrentItem(position);
        } else if (this.viewPager != null) {
            this.viewPager.setCurrentItem(position);
        }
    }


    /**
     * Re-applies the size explicitly in sp; a textSize of -1 keeps the size the view already has.
     */
    private void applyTextSize(TextView textView) {
        if (this.textSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        }
    }

    /**
     * Only views already created and of type SimplePagerTitleView change; a null or other view
     * fails the instanceof check and is skipped. Icon tabs are not touched here, since their
     * listeners read normalColor on the next deselect.
     */
    private void updateNormalColor(int color) {
        for (int i = 0; i < this.navigator.getAdapter().getCount(); i++) {
            IPagerTitleView iPagerTitleView = this.navigator.getPagerTitleView(i);
            if (iPagerTitleView instanceof SimplePagerTitleView) {
                ((SimplePagerTitleView) iPagerTitleView).setNormalColor(color);
            }
        }
    }

    private void updateSelectedColor(int color) {
        // Walks every title view the adapter reports and updates only those of type SimplePagerTitleView; other title
        // types keep their old color.
        for (int i = 0; i < this.navigator.getAdapter().getCount(); i++) {
            // Icon tabs pick up the new selectedColor on their next onSelected callback, because
            // they read the field at that moment.
            IPagerTitleView iPagerTitleView = this.navigator.getPagerTitleView(i);
            if (iPagerTitleView instanceof SimplePagerTitleView) {
                ((SimplePagerTitleView) iPagerTitleView).setSelectedColor(color);
            }
        }
    }

    /**
     * Binds tap and long-press handlers to this fixed position, so they stay correct only while
     * positions match the order of the pages list.
     */
    private void bindClick(View view, int position) {
        View.OnClickListener onClickListener=v -> IndicatorController.this.handleItemClick(position, v);
        view.setOnLongClickListener(lv -> IndicatorController.this.dispatchLongClick(view, position, lv));
        view.setOnClickListener(onClickListener);
    }


    /**
     * Forwards every ViewPager page event to the indicator so the strip follows swipes; attachTo
     * does not call this, so the caller must, and each call adds one more listener.
     */
    public static void bindViewPager(ViewPager viewPager, MagicIndicator magicIndicator) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }

    /**
     * ViewPager2 counterpart; each callback runs super first and then forwards the same values to
     * the indicator.
     */
    public static void bindViewPager2(ViewPager2 viewPager, MagicIndicator magicIndicator) {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                magicIndicator.onPageScrollStateChanged(state);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            public void onPageSelected(int position) {
                super.onPageSelected(position);
                magicIndicator.onPageSelected(position);
            }
        });
    }


    /**
     * Type 2: ScalePagerTitleView titles over a BezierPagerIndicator that takes the whole colors
     * list.
     */
    private void setupTitleAdapter() {
        this.navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ScalePagerTitleView simplePagerTitleView = new ScalePagerTitleView(context);
                // position indexes pages directly, so the list must hold at least getCount entries
                // when views are built.
                simplePagerTitleView.setText(pages.get(position).getIndTitle());

                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);
                simplePagerTitleView.setTextSize(textSize);
                applyTextSize(simplePagerTitleView);
                simplePagerTitleView.setBackground(DisplayUtil.getRippleBorderlessDrawable(context));
                bindClick(simplePagerTitleView, position);
                return simplePagerTitleView;
            }

            @Override
            public int getCount() {
                return pages == null ? 0 : pages.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator(context);
                // colors must be set through setColors before the indicator is built, or this
                // throws.
                indicator.setColors(colors.toArray(new Integer[0]));
                return indicator;
            }
        });

    }

    /**
     * Type 0: adjust mode spreads the ScalePagerTitleView titles across the navigator's width,
     * with a line indicator underneath.
     */
    private void setupAdjustTitleAdapter() {
        this.navigator.setAdjustMode(true);
        this.navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ScalePagerTitleView simplePagerTitleView = new ScalePagerTitleView(context);
                simplePagerTitleView.setText(pages.get(position).getIndTitle());

                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);
                simplePagerTitleView.setTextSize(textSize);
                simplePagerTitleView.setBackground(DisplayUtil.getRippleBorderlessDrawable(context));
                applyTextSize(simplePagerTitleView);
                bindClick(simplePagerTitleView, position);
                return simplePagerTitleView;
            }

            @Override
            public int getCount() {
                return pages == null ? 0 : pages.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = createLineIndicator(context);
                // Replaces the mode 1 set by createLineIndicator with mode 0, for this type only.
                indicator.setMode(0);
                return indicator;
            }
        });

    }

    /**
     * Types 4 and 6: each tab inflates icon_navi_item, loads the page icon through loader and sets
     * the title; showIndicator decides whether the line indicator is added.
     */
    private void setupIconTextAdapter(boolean showIndicator) {
        this.navigator.setAdjustMode(true);
        this.navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView commonPagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView(context);

                View customLayout = LayoutInflater.from(context).inflate(R.layout.icon_navi_item, null);
                TextView title = customLayout.findViewById(R.id.title);
                applyTextSize(title);
                ImageView icon = customLayout.findViewById(R.id.icon);
                // loader must be set before tabs are built for types 4 to 7; it is read each time
                // a tab view is created.
                loader.loadImage(icon, pages.get(position).getIndIcon());
                title.setText(pages.get(position).getIndTitle());
                title.setTextSize(textSize);
                commonPagerTitleView.setContentView(customLayout);
                // Tint follows selection using the field values current at callback time, while
                // size follows scroll progress through applyScale, so the text and icon scale in
                // step.
                commonPagerTitleView.setOnPagerTitleChangeListener(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int count) {
                        title.setTextColor(IndicatorController.this.normalColor);
                        icon.setColorFilter(IndicatorController.this.normalColor);
                    }

                    @Override
                    public void onEnter(int index, int count, float enterPercent, boolean leftToRight) {
                        applyScale(title, true, enterPercent);
                        applyScale(icon, true, enterPercent);
                    }

                    @Override
                    public void onSelected(int index, int count) {
                        title.setTextColor(IndicatorController.this.selectedColor);
                        icon.setColorFilter(IndicatorController.this.selectedColor);
                    }

                    @Override
                    public void onLeave(int index, int count, float leavePercent, boolean leftToRight) {
                        applyScale(title, false, leavePercent);
                        applyScale(icon, false, leavePercent);

                    }
                });
                bindClick(commonPagerTitleView, position);
                return commonPagerTitleView;

            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                // With showIndicator false this supplies null instead of an indicator object, so
                // only the icons mark the selection.
                return showIndicator ? createLineIndicator(context) : null;
            }
        });

    }

    /**
     * Types 5 and 7: same flow as the icon-and-title layout, but inflates icon_only_navi_item and
     * tints and scales only the icon.
     */
    private void setupIconOnlyAdapter(boolean showIndicator) {
        this.navigator.setAdjustMode(true);
        this.navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView commonPagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView(context);

                View customLayout = LayoutInflater.from(context).inflate(R.layout.icon_only_navi_item, null);
                ImageView icon = customLayout.findViewById(R.id.icon);
                loader.loadImage(icon, pages.get(position).getIndIcon());
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int count) {
                        icon.setColorFilter(IndicatorController.this.normalColor);
                    }

                    @Override
                    public void onEnter(int index, int count, float enterPercent, boolean leftToRight) {
                        applyScale(icon, true, enterPercent);
                    }

                    @Override
                    public void onSelected(int index, int count) {
                        icon.setColorFilter(IndicatorController.this.selectedColor);
                    }

                    @Override
                    public void onLeave(int index, int count, float leavePercent, boolean leftToRight) {
                        applyScale(icon, false, leavePercent);

                    }
                });
                bindClick(commonPagerTitleView, position);
                return commonPagerTitleView;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                return showIndicator ? createLineIndicator(context) : null;
            }
        });

    }

    /**
     * Line indicator shared by types 0, 1, 6 and 7, set to mode 1 and colored from the whole
     * colors list.
     */
    private LinePagerIndicator createLineIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(1);
        indicator.setColors(colors.toArray(new Integer[0]));
        return indicator;
    }

    /**
     * Type 1: ColorTransitionPagerTitleView titles with getRippleDrawable rather than the
     * borderless variant, plus the shared line indicator.
     */
    private void setupRippleAdapter() {
        this.navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView colorTransitionPagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(normalColor);
                colorTransitionPagerTitleView.setSelectedColor(selectedColor);
                colorTransitionPagerTitleView.setBackground(DisplayUtil.getRippleDrawable(context));
                colorTransitionPagerTitleView.setText(pages.get(position).getIndTitle());
                colorTransitionPagerTitleView.setTextSize(textSize);

                applyTextSize(colorTransitionPagerTitleView);
                bindClick(colorTransitionPagerTitleView, position);
                return colorTransitionPagerTitleView;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                return createLineIndicator(context);
            }
        });
    }

    /**
     * Type 3: SimplePagerTitleView titles with a WrapPagerIndicator filled with the first color of
     * the list.
     */
    private void setupCircleAdapter() {
        this.navigator.setScrollPivotX(0.35f); // 设置滚动位置的持续位置x坐标值
        this.navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pages == null ? 0 : pages.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator(context);
                indicator.setFillColor(colors.get(0));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                SimplePagerTitleView commonPagerTitleView = new SimplePagerTitleView(context);
                String name = pages.get(index).getIndTitle();
                commonPagerTitleView.setText(name);

                // 初始化
                commonPagerTitleView.setNormalColor(normalColor);
                commonPagerTitleView.setSelectedColor(selectedColor);
                commonPagerTitleView.setTextSize(textSize);
                applyTextSize(commonPagerTitleView);
                // Adds 12dp on both left and right of each title, making each tab wider than its
                // text.
                int p = DisplayUtil.dp2px(12f);
                commonPagerTitleView.setPadding(p, 0, p, 0);
                bindClick(commonPagerTitleView, index);
                return commonPagerTitleView;
            }
        });

    }


    /**
     * A registered listener takes precedence, and the pager is then not moved by the tap; without
     * one, the tapped position is selected on whichever pager exists.
     */
    private void handleItemClick(int index, View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick(view, index);
        } else if (this.viewPager != null || this.viewPager2 != null) {
            this.selectPage(index);
        }

    }

    /**
     * Stores the list for indicators built later and, once an adapter is installed, recolors the
     * live indicator according to its type; for the wrap indicator an empty list throws on get(0).
     */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
        if (this.navigator != null && this.navigator.getAdapter() != null) {
            net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator pagerIndicator = this.navigator.getPagerIndicator();
            if (pagerIndicator instanceof LinePagerIndicator) {
                ((LinePagerIndicator) pagerIndicator).setColors(colors.toArray(new Integer[0]));
            } else if (pagerIndicator instanceof net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator) {
                ((net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator) pagerIndicator).setColors(colors.toArray(new Integer[0]));
            } else if (pagerIndicator instanceof net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator) {
                ((net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator) pagerIndicator).setFillColor(colors.get(0));
            }
        }

    }

    /**
     * Needed before attachTo for types 4 to 7, whose tab views call loader.loadImage as they are
     * built.
     */
    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    /**
     * Only affects title views built afterwards; tabs that already exist keep their size.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Always stores the color; SimplePagerTitleView tabs update at once if an adapter exists, icon
     * tabs on their next deselect.
     */
    public void setNormalColor(int color) {
        this.normalColor = color;
        if (this.navigator != null && this.navigator.getAdapter() != null) {
            updateNormalColor(color);
        }
    }

    /**
     * Always stores the color; SimplePagerTitleView tabs update at once if an adapter exists, icon
     * tabs on their next select.
     */
    public void setSelectedColor(int color) {
        this.selectedColor = color;
        if (this.navigator != null && this.navigator.getAdapter() != null) {
            updateSelectedColor(color);
        }
    }

    /**
     * Appends a title-only bean to the shared pages list and asks the navigator's adapter to
     * rebuild; the pager's own adapter is not changed here.
     */
    public void addPage(String title) {
        ViewConfig.ViewPagerBean.PagesBean pagesBean = new ViewConfig.ViewPagerBean.PagesBean();
        pagesBean.setIndTitle(title);
        this.pages.add(pagesBean);
        if (this.navigator != null && this.navigator.getAdapter() != null) {
            this.navigator.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The navigator and its adapter are built only on the first call; later calls just reattach it
     * and reapply the height, so the margin and padding of types 2 and 3 are set only once.
     */
    public void attachTo(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
        if (this.navigator == null) {
            this.navigator = new CommonNavigator(this.activity);
            switch (this.indicatorType) {
                case 0:
                    this.setupAdjustTitleAdapter();
                    break;
                case 1:
                    this.setupRippleAdapter();
                    break;
                case 2:
                    this.setupTitleAdapter();
                    // Requires the indicator to carry FrameLayout layout params, or the cast
                    // throws ClassCastException; the 4dp bottom margin is then written into them.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) magicIndicator.getLayoutParams();
                    layoutParams.bottomMargin = DisplayUtil.dp2px(4f);
                    break;
                case 3:
                    this.setupCircleAdapter();
                    magicIndicator.setPadding(DisplayUtil.dp2px(activity, 16f), 0, 0, 0);
                    break;
                case 4:
                    this.setupIconTextAdapter(false);
                    // Icon layouts use 56dp instead of the 48dp default.
                    this.navigatorHeight = DisplayUtil.dp2px(56f);
                    break;
                case 5:
                    this.setupIconOnlyAdapter(false);
                    this.navigatorHeight = DisplayUtil.dp2px(56f);
                    break;
                case 6:
                    this.setupIconTextAdapter(true);
                    this.navigatorHeight = DisplayUtil.dp2px(56f);
                    break;
                case 7:
                    this.setupIconOnlyAdapter(true);
                    this.navigatorHeight = DisplayUtil.dp2px(56f);
                    break;
                default:
                    break;
            }
        }
        magicIndicator.setNavigator(this.navigator);
        // Height is reapplied on every call, 56dp for types 4 to 7 and defaultHeight otherwise;
        // the indicator must already have layout params, or this dereferences null.
        magicIndicator.getLayoutParams().height = this.getNavigatorHeight();
    }


    @Keep
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public CommonNavigator getNavigator() {
        return this.navigator;
    }

    /**
     * Falls back to defaultHeight while navigatorHeight is 0, for example before attachTo or for
     * types 0 to 3.
     */
    public int getNavigatorHeight() {
        return this.navigatorHeight == 0 ? defaultHeight : this.navigatorHeight;
    }

    /**
     * Public, so it can run again; a non-null titles array wins over pages, and with both null the
     * pages field keeps whatever it held before.
     */
    public void init(Activity activity, String[] titles, List<ViewConfig.ViewPagerBean.PagesBean> pages, int indicatorType) {
        if (titles != null) {
            this.pages = createPages(titles);
        } else if (pages != null) {
            this.pages = pages;
        }
        this.indicatorType = indicatorType;
        this.activity = activity;
    }

    @Keep
    public interface OnClickListener {
        void onClick(View view, int position);

        /**
         * The returned value is handed back from the view's long-click handler, so true consumes
         * the press.
         */
        boolean onLongClick(View view, int position);
    }


}
