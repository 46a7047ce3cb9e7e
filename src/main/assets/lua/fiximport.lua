-- fiximport(path, classes): the names of the classes (from the given list of classes) whose simple
-- names the file uses but neither imports nor defines, as a String[].
require "import"

local function known(src)
  local names = {}
  for name in src:gmatch("import%s*%(?%s*[\"']([%w_%.%$]+)[\"']") do
    names[name:match("([%w_]+)$")] = true
  end
  for name in src:gmatch("local%s+([%w_]+)") do names[name] = true end
  for name in src:gmatch("function%s+([%w_]+)") do names[name] = true end
  for name in src:gmatch("([%w_]+)%s*=[^=]") do names[name] = true end
  return names
end

return function(path, classes)
  local file = assert(io.open(path))
  local src = file:read("*a")
  file:close()
  local defined, used = known(src), {}
  for name in (" " .. src:gsub("%-%-[^\n]*", "")):gmatch("[^%w_%.]([%u][%w_]*)") do
    if not defined[name] then used[name] = true end
  end
  local result, seen = {}, {}
  for _, class in ipairs(luajava.astable(classes)) do
    local fullName = tostring(class):match("(%S+)$")
    local simpleName = fullName:match("([%w_]+)$")
    if used[simpleName] and not seen[fullName] and not fullName:find("%$") then
      seen[fullName] = true
      table.insert(result, fullName)
    end
  end
  table.sort(result)
  return String(result)
end
