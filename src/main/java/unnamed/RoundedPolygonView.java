/*
 * A puzzle cell is outlined by a closed polygon whose sides are the lines in lineList, each
 * meeting the next at a vertex. updateLayoutParams first intersects neighbouring lines, records
 * those crossovers on the lines, and keeps scaled copies in oriVertexPointList. It then scales
 * copies of the lines, pushes their crossovers out by polygonPadding, and intersects them again
 * for the final vertices. The bounds of those vertices become locationRect. path is then rebuilt
 * relative to that rectangle, either with straight edges or with a quadratic curve at each corner,
 * and the curve points are stored in bezierPointList.
 */
package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoundedPolygonView extends PuzzleImageView {
	/**
	 * Applied in list order by initListeners and given the spacing in setPaddingLayout. May stay
	 * null.
	 */
	private List<LineMover> handlers;
	/**
	 * Polygon sides in order: line i and line i+1, wrapping to 0, meet at vertex i.
	 */
	protected List<LayoutLine> lineList = new ArrayList<LayoutLine>();
	private Path path = new Path();
	private PathClipDrawer pathDrawer = new PathClipDrawer(this, path);

	private List<PointF> vertexPointList;
	/**
	 * Maps a line's name to top, bottom, left or right, which picks the side of the line its
	 * padding point lies on.
	 */
	private Map<String, String> paddingOrientations;

	/**
	 * Bounds of the padded polygon in parent coordinates. Also read by getInnerRect and
	 * containsPoint.
	 */
	private RectF locationRect = new RectF();
	private List<PointF> bezierPointList;
	private List<PointF> oriVertexPointList;
	private float layoutRound;
	/**
	 * Cumulative factors that scaleByX and scaleByY multiply into, so two calls with 2 give 4.
	 */
	private float scaleX = 1;
	private float scaleY = 1;
	private float polygonPadding = 0.0f;

	public RoundedPolygonView(Context context) {
		super(context);
		setLayoutDraw(pathDrawer);
		vertexPointList = new ArrayList<PointF>();
		bezierPointList = new ArrayList<PointF>();
		oriVertexPointList = new ArrayList<PointF>();
	}

	private PointF intersect(LayoutLine start, LayoutLine end) {
		PointF pointF = new PointF();
		// Solves two lines of the form A*x + B*y + C = 0 by Cramer's rule. For example, x = 0
		// (A=1, B=0, C=0) and y = 5 (A=0, B=1, C=-5) give (0, 5).
		pointF.x = (start.lineB * end.lineC - end.lineB * start.lineC) / (start.lineA * end.lineB - end.lineA * start.lineB);
		pointF.y = (end.lineA * start.lineC - start.lineA * end.lineC) / (start.lineA * end.lineB - end.lineA * start.lineB);
		return pointF;
	}

	private void enableHardwareLayer(View view) {
		if (Build.VERSION.SDK_INT >= 11) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private boolean isInBox(PointF point, PointF keypoint, PointF checkpoint) {
		float xmin = Math.min(point.x, keypoint.x);
		float xmax = Math.max(point.x, keypoint.x);
		float ymin = Math.min(point.y, keypoint.y);
		float ymax = Math.max(point.y, keypoint.y);
		// True when checkpoint lies in the axis-aligned box spanned by point and keypoint, edges
		// included. The rounding code uses it to tell whether an offset landed between two
		// vertices or past the corner.
		if (!(xmin > checkpoint.x) && !(checkpoint.x > xmax) && !(ymin > checkpoint.y) && !(checkpoint.y > ymax)) {
			return true;
		}
		return false;
	}

	@Override
	public void shiftTop(float topDelta) {
	}

	@Override
	public boolean containsPoint(float x, float y) {
		float boundX;
		float boundY;
		Region region = new Region();
		if (path != null) {
			RectF rect = new RectF();
			// Tests against path in locationRect-local coordinates, the frame path is built in at
			// the end of updateLayoutParams.
			if (locationRect.contains(x, y)) {
				boundX = x - locationRect.left;
				boundY = y - locationRect.top;
				path.computeBounds(rect, true);
				region.setPath(path, new Region((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));
				return region.contains((int)boundX, (int)boundY);
			}
		}
		return false;
	}

	@Override
	public void shiftLeft(float leftDelta) {
	}

	@Override
	public void getInnerRect(RectF outRect) {
		// Reports locationRect, the bounds of the padded polygon.
		outRect.set(locationRect);
	}

	@Override
	public void shiftRight(float rightDelta) {
	}

	public void initListeners() {
		if (handlers != null) {
			for (LineMover handler : handlers) {
				handler.apply();
			}
		}
	}

	@Override
	public void shiftBottom(float bottomDelta) {
	}

	public void updateLayoutParams() {
		vertexPointList.clear();
		bezierPointList.clear();
		oriVertexPointList.clear();
		path.reset();

		// First pass: vertex i is where line i meets the next line, with the last line wrapping to
		// the first, so n lines give n vertices.
		for (int i = 0; i < lineList.size(); i++) {
			LayoutLine nowLine = lineList.get(i);
			LayoutLine nextLine;
			if (i == lineList.size() - 1) {
				nextLine = lineList.get(0);
			} else {
				nextLine = lineList.get(i + 1);
			}
			PointF crossPoint = intersect(nowLine, nextLine);
			// Each line gets its own copy of the point, so changing one does not affect the other
			// or the vertex list.
			nowLine.addCrossover(new PointF(crossPoint.x, crossPoint.y));
			nextLine.addCrossover(new PointF(crossPoint.x, crossPoint.y));
			if (crossPoint != null) {
				vertexPointList.add(crossPoint);
				oriVertexPointList.add(new PointF(crossPoint.x, crossPoint.y));
			}
		}

		boolean isFirst = true;
		// Only these stored copies are scaled. vertexPointList keeps unscaled points until it is
		// cleared below.
		for (PointF point : oriVertexPointList) {
			point.x *= scaleX;
			point.y *= scaleY;
		}
		List<LayoutLine> paddedLines = new ArrayList<LayoutLine>();
		// Works on copies from copyLine. An exception stops the copying, so paddedLines can hold
		// fewer lines than lineList.
		try {
			for (LayoutLine line : lineList) {
				paddedLines.add(line.copyLine());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < paddedLines.size(); i++) {
			LayoutLine nowLine = paddedLines.get(i);
			// Scales the copy's end points by the cumulative factors before padding is applied.
			nowLine.setPoints(nowLine.getPointStart().x * scaleX,
					nowLine.getPointStart().y * scaleY,
					nowLine.getPointEnd().x * scaleX,
					nowLine.getPointEnd().y * scaleY);
			// Each line's crossover point is moved by polygonPadding along the perpendicular
			// through the midpoint of the segment. point1 is on the upper or left side and point2
			// on the lower or right side.
			if (polygonPadding != 0.0f) {
				PointF point1 = null;
				PointF point2 = null;
				PointF midPoint = new PointF(nowLine.getPointStart().x
						+ (nowLine.getPointEnd().x - nowLine.getPointStart().x) / 2.0f, nowLine.getPointStart().y
						+ (nowLine.getPointEnd().y - nowLine.getPointStart().y) / 2.0f);
				// A vertical line puts the two candidate points left and right of the midpoint. A
				// horizontal line puts them above and below.
				if (nowLine.getPointStart().x == nowLine.getPointEnd().x) {
					point1 = new PointF(midPoint.x - polygonPadding, midPoint.y);
					point2 = new PointF(midPoint.x + polygonPadding, midPoint.y);
				} else if (nowLine.getPointStart().y == nowLine.getPointEnd().y) {
					point1 = new PointF(midPoint.x, midPoint.y - polygonPadding);
					point2 = new PointF(midPoint.x, midPoint.y + polygonPadding);
				} else {
					double padding2 = 0;
					double xPadding = 0;
					double yPadding = 0;

					// sin(90 degrees) is 1, so padding2 equals polygonPadding. The x and y parts
					// come from the line angle; for example, padding 10 at 30 degrees gives
					// xPadding of about 8.66 and yPadding 5.
					padding2 = polygonPadding / Math.sin(Math.toRadians(90));
					xPadding = padding2 * Math.sin(Math.toRadians(90 - nowLine.angle));
					yPadding = padding2 * Math.sin(Math.toRadians(nowLine.angle));
					xPadding = Math.abs(xPadding);
					yPadding = Math.abs(yPadding);

					// The slope sign picks the diagonal. With a negative slope point1 goes up and
					// left; otherwise it goes up and right. point2 mirrors point1.
					if (nowLine.slope < 0) {
						point1 = new PointF(midPoint.x - (float)yPadding, midPoint.y - (float)xPadding);
						point2 = new PointF(midPoint.x + (float)yPadding, midPoint.y + (float)xPadding);
					} else {
						point1 = new PointF(midPoint.x + (float)yPadding, midPoint.y - (float)xPadding);
						point2 = new PointF(midPoint.x - (float)yPadding, midPoint.y + (float)xPadding);
					}
				}
				// A line with no entry in the map passes null to updateCrossover. Without a map,
				// the crossover is left as it is.
				if (paddingOrientations != null) {
					PointF tmpPoint = null;
					String position = paddingOrientations.get(nowLine.getName());
					if ("top".equals(position)) {
						tmpPoint = point1;
					} else if ("bottom".equals(position)) {
						tmpPoint = point2;
					} else if ("left".equals(position)) {
						tmpPoint = point1;
					} else if ("right".equals(position)) {
						tmpPoint = point2;
					}
					nowLine.updateCrossover(tmpPoint);
				}
			}
		}
		// Rebuild the outline from the scaled, padded line copies
		vertexPointList.clear();
		// Same intersection walk as the first pass but on the padded copies. The straight polygon
		// traced here is only used to measure bounds.
		path.reset();
		isFirst = true;
		for (int i = 0; i < paddedLines.size(); i++) {
			LayoutLine nowLine = paddedLines.get(i);
			LayoutLine nextLine;
			if (i == paddedLines.size() - 1) {
				nextLine = paddedLines.get(0);
			} else {
				nextLine = paddedLines.get(i + 1);
			}
			PointF crossPoint = intersect(nowLine, nextLine);
			if (crossPoint != null) {
				vertexPointList.add(crossPoint);
				if (isFirst) {
					path.moveTo(crossPoint.x, crossPoint.y);
					isFirst = false;
				} else {
					path.lineTo(crossPoint.x, crossPoint.y);
				}
			}
		}
		path.close();
		// The bounds go to locationRect and setLocationRect. path is then cleared and rebuilt
		// relative to that rectangle's top-left.
		locationRect.set(0, 0, 0, 0);
		path.computeBounds(locationRect, false);
		setLocationRect(locationRect);
		path.reset();
		// Round each corner with a quadratic curve through the vertex
		if (layoutRound != 0) {
			// Corner size is layoutRound times 500 dp in pixels. For example, layoutRound 0.05
			// asks for 25 dp, and it is cut to half of any shorter adjacent edge.
			float r = 500;
			float dpi500 = DisplayUtil.getInstance().scaleDp(r);
			float roundPercent = layoutRound * dpi500;
			boolean isFirst2 = true;

			for (int i = 0; i < paddedLines.size(); i++) {
				LayoutLine nowLine = paddedLines.get(i);
				PointF endVertex, previousVertex;
				// For vertex i, endVertex is the next vertex and previousVertex is the previous one,
				// both wrapping around. All three are shifted into coordinates local to
				// locationRect.
				PointF startVertex = new PointF(vertexPointList.get(i).x - locationRect.left, vertexPointList.get(i).y - locationRect.top);
				LayoutLine nextLine = null;
				if (i == paddedLines.size() - 1) {
					nextLine = paddedLines.get(0);
					endVertex = new PointF(vertexPointList.get(0).x - locationRect.left, vertexPointList.get(0).y - locationRect.top);
				} else {
					nextLine = paddedLines.get(i + 1);
					endVertex = new PointF(vertexPointList.get(i + 1).x - locationRect.left, vertexPointList.get(i + 1).y - locationRect.top);
				}

				if (i == 0) {
					previousVertex =
							new PointF(vertexPointList.get(vertexPointList.size() - 1).x - locationRect.left,
									vertexPointList.get(vertexPointList.size() - 1).y - locationRect.top);
				} else {
					previousVertex = new PointF(vertexPointList.get(i - 1).x - locationRect.left, vertexPointList.get(i - 1).y - locationRect.top);
				}
				// startOffSet lies on the edge toward previousVertex and endOffSet on the edge
				// toward endVertex, each roundPx from the vertex. The curve runs between them with
				// the vertex as control point.
				PointF startOffSet = new PointF(-1, -1);
				PointF startVertex2 = new PointF(vertexPointList.get(i).x - locationRect.left, vertexPointList.get(i).y - locationRect.top);
				PointF endOffSet = new PointF(-1, -1);
				float lineLength;
				float xLineLength;
				float yLineLength;
				double xPadding;
				double yPadding;
				float roundPx;

				roundPercent = layoutRound * dpi500;
				roundPx = roundPercent * 1.0f / 1;
				// Clamping to half the edge keeps the curves at the two ends of one edge from
				// overlapping. For example, a 30 px edge caps roundPx at 15.
				lineLength = (float)Math.sqrt(Math.pow(startVertex.x - previousVertex.x, 2) + Math.pow(startVertex.y - previousVertex.y, 2));
				if (lineLength / 2 < roundPx) {
					roundPx = lineLength / 2;
				}
				// 平行坐标轴的情况
				if (nowLine.getPointStart().x == nowLine.getPointEnd().x) {
					startOffSet.x = startVertex2.x;
					startOffSet.y = startVertex2.y - roundPx;
					float min = Math.min(startVertex.y, previousVertex.y);
					float max = Math.max(startVertex.y, previousVertex.y);

					// If the first guess falls outside the span between the two vertices, the
					// offset is moved to the other side of the vertex.
					if (min > startOffSet.y || startOffSet.y >= max) {
						startOffSet.y = startVertex2.y + roundPx;
					}
				} else if (nowLine.getPointStart().y == nowLine.getPointEnd().y) {
					startOffSet.y = startVertex2.y;
					startOffSet.x = startVertex2.x - roundPx;

					float min = Math.min(startVertex.x, previousVertex.x);
					float max = Math.max(startVertex.x, previousVertex.x);

					if (min > startOffSet.x || startOffSet.x >= max) {
						startOffSet.x = startVertex2.x + roundPx;
					}
				} else {
					// Sloped edge: roundPx is split into x and y parts by the line angle (dividing
					// by sin 90 leaves it unchanged). A direction is guessed from the slope sign
					// and flipped when isInBox shows the point is not between the vertices.
					yPadding = roundPx / Math.sin(Math.toRadians(90));
					xPadding = yPadding * Math.sin(Math.toRadians(90 - nowLine.angle));
					xPadding = Math.abs(xPadding);
					yPadding = yPadding * Math.sin(Math.toRadians(nowLine.angle));
					yPadding = Math.abs(yPadding);

					if (nowLine.slope < 0) {
						startOffSet.x = startVertex2.x - (float)xPadding;
						startOffSet.y = startVertex2.y + (float)yPadding;
					} else {
						startOffSet.x = startVertex2.x - (float)xPadding;
						startOffSet.y = startVertex2.y - (float)yPadding;
					}
					if (!isInBox(startVertex, previousVertex, startOffSet)) {
						if (nowLine.slope < 0) {
							startOffSet.x = startVertex2.x + (float)xPadding;
							startOffSet.y = startVertex2.y - (float)yPadding;
						} else {
							startOffSet.x = startVertex2.x + (float)xPadding;
							startOffSet.y = startVertex2.y + (float)yPadding;
						}
					}
				}
				// Same steps for the outgoing edge, using nextLine and the length clamped toward
				// endVertex.
				roundPx = roundPercent * 1.0f / 1;
				lineLength = (float)Math.sqrt(Math.pow(startVertex.x - endVertex.x, 2) + Math.pow(startVertex.y - endVertex.y, 2));
				if (lineLength / 2 < roundPx) {
					roundPx = lineLength / 2;
				}

				startVertex2 = new PointF(vertexPointList.get(i).x - locationRect.left, vertexPointList.get(i).y - locationRect.top);
				if (nextLine.getPointStart().x == nextLine.getPointEnd().x) {
					endOffSet.x = startVertex2.x;
					endOffSet.y = startVertex2.y - roundPx;
					// 判断若结点在对角线的另一侧则修正
					float min = Math.min(startVertex.y, endVertex.y);
					float max = Math.max(startVertex.y, endVertex.y);

					if (min > endOffSet.y || endOffSet.y >= max) {
						endOffSet.y = startVertex2.y + roundPx;
					}
				} else if (nextLine.getPointStart().y == nextLine.getPointEnd().y) {
					endOffSet.y = startVertex2.y;
					endOffSet.x = startVertex2.x - roundPx;

					float min = Math.min(startVertex.x, endVertex.x);
					float max = Math.max(startVertex.x, endVertex.x);

					if (min > endOffSet.x || endOffSet.x >= max) {
						endOffSet.x = startVertex2.x + roundPx;
					}
				} else {
					yPadding = roundPx / Math.sin(Math.toRadians(90));
					xPadding = yPadding * Math.sin(Math.toRadians(90 - nextLine.angle));
					xPadding = Math.abs(xPadding);
					yPadding = yPadding * Math.sin(Math.toRadians(nextLine.angle));
					yPadding = Math.abs(yPadding);

					if (nextLine.slope < 0) {
						endOffSet.x = startVertex2.x + (float)xPadding;
						endOffSet.y = startVertex2.y - (float)yPadding;
					} else {
						endOffSet.x = startVertex2.x + (float)xPadding;
						endOffSet.y = startVertex2.y + (float)yPadding;
					}

					if (!isInBox(startVertex, endVertex, endOffSet)) {
						if (nextLine.slope < 0) {
							endOffSet.x = startVertex2.x - (float)xPadding;
							endOffSet.y = startVertex2.y + (float)yPadding;
						} else {
							endOffSet.x = startVertex2.x - (float)xPadding;
							endOffSet.y = startVertex2.y - (float)yPadding;
						}
					}
				}

				// The first corner starts the path. Each later corner is joined by a straight edge
				// from the previous curve's end, and close() adds the last edge.
				if (isFirst2) {
					path.moveTo(startOffSet.x, startOffSet.y);
					isFirst2 = false;
				} else {
					path.lineTo(startOffSet.x, startOffSet.y);
				}
				path.quadTo(startVertex2.x, startVertex2.y, endOffSet.x, endOffSet.y);

				// Stored back in parent coordinates, three points per corner: start, control and
				// end.
				bezierPointList.add(new PointF(startOffSet.x + locationRect.left, startOffSet.y + locationRect.top));
				bezierPointList.add(new PointF(startVertex2.x + locationRect.left, startVertex2.y + locationRect.top));
				bezierPointList.add(new PointF(endOffSet.x + locationRect.left, endOffSet.y + locationRect.top));
			}
		} else {
			// Without rounding, the padded vertices are joined by straight edges in local
			// coordinates.
			boolean isFirst2 = true;
			for (PointF point : vertexPointList) {
				if (isFirst2) {
					path.moveTo(point.x - locationRect.left, point.y - locationRect.top);
					isFirst2 = false;
				} else {
					path.lineTo(point.x - locationRect.left, point.y - locationRect.top);
				}
			}

		}

		path.close();
		enableHardwareLayer(this);

	}

	public void scaleByX(float scaleX) {
		// Factors multiply, and each call rebuilds the outline and redraws.
		this.scaleX *= scaleX;
		updateLayoutParams();
		invalidate();
	}

	public void scaleByY(float scaleY) {
		this.scaleY *= scaleY;
		updateLayoutParams();
		invalidate();
	}

	public List<PointF> getBezierPointList() {
		return bezierPointList;
	}

	public List<LineMover> getHandlers() {
		return handlers;
	}

	public float getLayoutRound() {
		return layoutRound;
	}

	public List<LayoutLine> getLineList() {
		return lineList;
	}

	public List<PointF> getOriVertexPointList() {
		return oriVertexPointList;
	}

	@Override
	public float getPaddingLayout() {
		return polygonPadding;
	}

	public Path getPath() {
		return path;
	}

	public List<PointF> getVertexPointList() {
		return vertexPointList;
	}

	public void setHandlers(List<LineMover> handlers) {
		this.handlers = handlers;
	}

	/**
	 * Only stores the value; it takes effect on the next updateLayoutParams call.
	 */
	public void setLayoutRound(float layoutRound) {
		this.layoutRound = layoutRound;
	}

	public void setLineList(List<LayoutLine> lineList) {
		this.lineList = lineList;
	}

	@Override
	public void setPaddingLayout(float paddingLayout) {
		// Handlers get the new spacing before they are applied, and the outline is rebuilt
		// afterwards so it uses the new padding.
		this.polygonPadding = paddingLayout;

		if (handlers != null) {
			for (LineMover handler : handlers) {
				handler.setSpacing(paddingLayout);
			}
		}
		initListeners();
		updateLayoutParams();
		invalidate();
	}

	public void setPaddingOrientation(Map<String, String> paddingOrientations) {
		this.paddingOrientations = paddingOrientations;
	}

	public void setPath(Path path) {
		// The drawer is pointed at the new path too, so clipping uses the same object that
		// updateLayoutParams rebuilds.
		this.path = path;
		pathDrawer.setClipPath(path);
	}

}
