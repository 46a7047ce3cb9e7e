-- getStructureList(text): the lines that define functions and their positions (in characters)
-- in the text, as an ArrayList {lines, positions}.
require "import"

return function(text)
  local lines, positions = ArrayList(), ArrayList()
  local position = 0
  for line in (text .. "\n"):gmatch("([^\n]*)\n") do
    if line:match("^%s*local%s+function[%s%(]") or line:match("^%s*function[%s%(]")
        or line:match("=%s*function%s*%(") then
      lines.add(line:match("^%s*(.-)%s*$"))
      positions.add(position)
    end
    position = position + #line:gsub("[\128-\191]", "") + 1
  end
  local result = ArrayList()
  result.add(lines)
  result.add(positions)
  return result
end
